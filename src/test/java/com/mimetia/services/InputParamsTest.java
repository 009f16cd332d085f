/*
 * Checks the request parameter lists built by InputParams: their values and, for the detail
 * search, the order of their names.
 */
package com.mimetia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.junit.Test;

public class InputParamsTest {

	@Test
	public void detailSearchCapitalizesShapeAndColourInKeyOrder() {
		// Only the first letter of the whole colour string is capitalized, so white,blue becomes
		// White,blue, while one-letter values such as w and r stay lower case.
		assertEquals("[side1=A1, side2=B2, color=White,blue, shape=Round, image=p.jpg, start=10]",
				InputParams.getDrugInfoListByDetailParam("A1", "B2", "white,blue", "round", "p.jpg", "10").toString());
		assertEquals("[side1=, side2=, color=w, shape=r, image=, start=0]",
				InputParams.getDrugInfoListByDetailParam("", "", "w", "r", "", "0").toString());
	}

	@Test
	public void reportsSendImprintAsText() {
		// Sorting by name makes these checks ignore the order in which the lists add their pairs.
		assertEquals("{color=white, device_id=d1, image=p.jpg, shape=round, text=AB 12}",
				map(InputParams.getDrugExceptionParam("d1", "p.jpg", "white", "round", "AB 12")).toString());
		assertEquals("{color=white, deviceType=Android, image=p.jpg, pill_id=7, pill_name=Aspirin, shape=round, text=AB 12}",
				map(InputParams.getCreatDrugHistoryParam("7", "Aspirin", "p.jpg", "AB 12", "round", "white")).toString());
	}

	private static Map<String, String> map(List<NameValuePair> params) {
		// TreeMap sorts names so the toString output is stable, and assertNull on put fails if a
		// name appears twice.
		Map<String, String> map = new TreeMap<>();
		for (NameValuePair p : params)
			assertNull(p.getName(), map.put(p.getName(), p.getValue()));
		return map;
	}
}

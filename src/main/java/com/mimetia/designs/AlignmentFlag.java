/*
 * Alignment flags, each a distinct single bit, combinable with bitwise OR and testable with AND.
 */
package com.mimetia.designs;

public class AlignmentFlag {
	//ALIGN RELATIVE TO PARENT 
	 public final static int ALIGN_SCREEN_LEFT 	 = 0x0000001; 
	 public final static int ALIGN_SCREEN_RIGHT  = 0x0000002; 
	 public final static int ALIGN_SCREEN_TOP    = 0x0000004; 
	 public final static int ALIGN_SCREEN_BOTTOM = 0x0000008; 
	
	//ALIGN RELATIVE TO ANCHOR
	 public final static int ALIGN_ANCHOR_VIEW_LEFT	 = 0x0000010; 
	 /**
	  * Anchor flags occupy the bits above the four screen flags, so the two groups never overlap.
	  */
	 public final static int ALIGN_ANCHOR_VIEW_RIGHT = 0x0000020; 
	 public final static int ALIGN_ANCHOR_VIEW_TOP	 = 0x0000040; 
	 public final static int ALIGN_ANCHOR_VIEW_BOTTOM= 0x0000080; 
}

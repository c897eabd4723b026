/*
 * Entry point whose main ignores its arguments and returns immediately.
 */
package com.solrovo.gfx.solrovo;

public class SolrovoGSheetToolApp 
{
	public static void main( String[] args )
 	{	
    }
}

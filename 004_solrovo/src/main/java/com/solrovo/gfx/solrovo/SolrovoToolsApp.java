/*
 * Program entry point; main ignores its arguments and returns immediately.
 */
package com.solrovo.gfx.solrovo;

public class SolrovoToolsApp 
{
    public static void main( String[] args )
    {        
    }
}

package com.solrovo.gfx.solrovo.example;

import com.solrovo.gfx.solrovo.tools.SolrovoTools;

/**
 * The example back end's main: args[0] is "pkg.Class.method", the rest its arguments.
 */
public class ExampleApp {

	public static void main(String[] args) {
		SolrovoTools.invokeMethod(args);
	}
}

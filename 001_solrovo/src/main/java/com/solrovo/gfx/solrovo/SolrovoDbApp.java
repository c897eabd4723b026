/*
 * Declares the program entry point; main ignores its arguments and does nothing.
 */
package com.solrovo.gfx.solrovo;

public class SolrovoDbApp {
	public static void main(String[] args) {
	}
}

package com.solrovo.gfx.solrovo;

/**
 * Holds an empty main; running it generates and validates nothing.
 */
public class SolrovoDevApp  {

  // Entry point para el desarrollador

  public static void main(String[] args) {
  }
}

/*
 * Prints one- and two-dimensional int and boolean arrays to a given stream or to standard output.
 * Booleans are written with two marker strings that callers can change.
 */
package uka.util;

import java.io.PrintStream;

public class ArrayUtils {

	/**
	 * The markers are static, so a change through a setter affects every later boolean print in
	 * the program.
	 */
	static protected String truePresentation =  "L";
	static protected String falsePresentation = "O";
	
	public static void printArray(int[][] a){
		printArray(a, System.out);
	}
	
	public static void printArray(int[] a) {
		printArray(a, System.out);
	}
	
	public static void printArray(int[][] a, PrintStream out){
		for(int i = 0; i<a.length; i++){
			for(int j = 0; j<a[i].length; j++){
				// Each value is preceded by a space, so the row {1,2} prints as " 1 2".
				out.print(" "+a[i][j]);
			}
			out.println();
		}
		// The extra empty line after the last row separates consecutive grids, while the
		// one-dimensional forms end with a single newline only.
		out.println();
	}
	
	public static void printArray(int[] a, PrintStream out) {
		for(int i = 0; i<a.length; i++){
			out.print(" "+a[i]);
		}
		out.println();
	}
	
	public static void printArray(boolean[][] a){
		printArray(a, System.out);
	}
	
	public static void printArray(boolean[] a) {
		printArray(a, System.out);
	}
	
	public static void printArray(boolean[][] a, PrintStream out){
		for(int i = 0; i<a.length; i++){
			// Rows may differ in length because each inner loop reads a[i].length, and boolean
			// markers are printed with no separator.
			for(int j = 0; j<a[i].length; j++){
				if (a[i][j]) {
					out.print(truePresentation);
				} else {
					out.print(falsePresentation);
				}
			}
			out.println();
		}
		out.println();
	}
	
	public static void printArray(boolean[] a, PrintStream out) {
		for(int i = 0; i<a.length; i++){
			if(a[i]){
				out.print(truePresentation);
			}
			else{
				out.print(falsePresentation);
			}
		}
		out.println();
	}
	
	
	public static String getTruePresentation() {
		return truePresentation;
	}
	
	public static void setTruePresentation(String s) {
		truePresentation = s;
	}

	public static String getFalsePresentation() {
		return falsePresentation;
	}

	public static void setFalsePresentation(String s) {
		falsePresentation = s;
	}
	
}

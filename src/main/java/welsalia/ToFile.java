/*
 * Entry point with an empty body; running it does nothing.
 */
package welsalia;

public class ToFile {

  public static void main(String[] args) {
  }
}

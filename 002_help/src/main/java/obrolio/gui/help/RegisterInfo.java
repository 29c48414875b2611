/*
 * Values parsed from a decrypted license key; any field missing from the key stays null.
 */
package obrolio.gui.help;

public class RegisterInfo {
  public String product;
  public Float version;
  public String user;
}

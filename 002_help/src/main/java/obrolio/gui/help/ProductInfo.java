/*
 * Holds a product's names, its version numbers parsed from a full version string, and the
 * RegisterInfo that LicenseManager fills from a key. LicenseManager calls setFullVersion during
 * construction, so the version getters return zeros and null until then.
 */
package obrolio.gui.help;

public class ProductInfo {
  
  private String productName;
  private String internalName;
  private int majorVersion;
  private int minorVersion;
  private int ajustmentVersion;
  private String fullVersion;
  private boolean isDev;
  private RegisterInfo regInfo;
  
  public ProductInfo(String productName) {
    this.productName = productName;
    this.internalName = productName;
    // Product "datum" uses internal name "files", the same pair as WebConsts.DATUM and
    // INTERNAL_DATUM. The internal name picks the version resource and marker file and must match
    // a key's product value.
    if (productName.equals("datum")) {
      this.internalName = "files";
    }
    this.regInfo = new RegisterInfo();
  }
  
  /**
   * Splits on dots: "2.5" gives 2, 5 and adjustment 0, and "2.5.1" adds 1. With four or more parts
   * the adjustment is not parsed and stays 0. Fewer than two parts or a non-numeric part ends the
   * process.
   */
  void setFullVersion(String fullVersion) {
    this.fullVersion = fullVersion;
    String[] strs = fullVersion.split("\\.");
    if (strs.length < 2) {
      System.err.println("Error parsing fullVersion for product [" + this.productName + "," + fullVersion + "]");
      System.exit(-1);
    }
    try {
      this.majorVersion = Integer.parseInt(strs[0]);
    } catch(NumberFormatException nfe) { 
      System.err.println("Error parsing fullVersion for product [" + this.productName + "," + fullVersion + "]");
      System.exit(-1);
    }
    try {
      this.minorVersion = Integer.parseInt(strs[1]);
    } catch(NumberFormatException nfe) { 
      System.err.println("Error parsing fullVersion for product [" + this.productName + "," + fullVersion + "]");
      System.exit(-1);
    }
    if (strs.length == 3) {
      try {
        this.ajustmentVersion = Integer.parseInt(strs[2]);
      } catch(NumberFormatException nfe) { 
        System.err.println("Error parsing fullVersion for product [" + this.productName + "," + fullVersion + "]");
        System.exit(-1);
      }
    }
  }
  
  /**
   * Compares the int major version with the key's float version: major 3 against 2.5 fails, and
   * against 3.0 it passes.
   */
  public boolean matchRegInfo() {
    if (this.majorVersion > regInfo.version) {
      return false;
    } else {
      return true;
    }
  }
  
  RegisterInfo getRegisterInfo() {
    return this.regInfo;
  }
  
  public String getInternalName() {
    return this.internalName;
  }
  
  public String getProductName() {
    return this.productName;
  }

  public int getMajorVersion() {
    return this.majorVersion;
  }
  
  public int getMinorVersion() {
    return this.minorVersion;
  }
  
  public int getAjustmentVersion() {
    return this.ajustmentVersion;
  }
  
  public String getFullVersion() {
    return this.fullVersion;
  }
  
  public boolean isDev() {
    return this.isDev;
  }
}

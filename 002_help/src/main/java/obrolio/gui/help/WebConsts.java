/*
 * Shared product names and message categories, with mappings of categories, products and versions
 * to integers.
 */
package obrolio.gui.help;

public class WebConsts {
  public final static String ME_PORTAL = "http://help-portal.example/";

  public final static String DATUM = "datum";
  public final static String MYDOC = "mydoc";
  public final static String BACKUP = "backup";
  public final static String DICT = "dict";
  public final static String BUG = "bug";
  public final static String EBOOK = "ebook";

  public final static String INTERNAL_DATUM = "files";

  public final static String MESSAGE_CATEGORY_GENERAL = "General";
  public final static String MESSAGE_CATEGORY_BUG = "Report Bug";
  public final static String MESSAGE_CATEGORY_SUGGESTION = "Your suggestion";
  
  /**
   * Maps the three category labels to 1, 2 and 3; any other text gives -1.
   */
  public static int getMessageCategoryId(String categoryStr) {
    switch (categoryStr) {
      case MESSAGE_CATEGORY_GENERAL:
        return 1;
      case MESSAGE_CATEGORY_BUG:
        return 2;
      case MESSAGE_CATEGORY_SUGGESTION:
        return 3;
      default:
        return -1;
    }
  }

  /**
   * Keyed on the product name, not the internal one: "datum" gives 1, "mydoc" gives 2, and the
   * rest give -1.
   */
  public static int getSoftwareId(ProductInfo productInfo) {
    switch (productInfo.getProductName()) {
      case DATUM:
        return 1;
      case MYDOC:
        return 2;
      default:
        return -1;
    }
  }

  /**
   * Packs the version into one int, e.g. 2.5.1 gives 20000+500+1 = 20501. The minor and adjustment
   * parts stay distinct only below 100.
   */
  public static int convertVersion(ProductInfo productInfo) {
    return productInfo.getMajorVersion() * 10000 +
      productInfo.getMinorVersion() * 100 +
      productInfo.getAjustmentVersion();
  }


}

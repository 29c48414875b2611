/*
 * Decides once per run whether the product is a development build, whether a license key names a
 * registered user, and, when a released build has no usable key, whether its 30-day evaluation has
 * passed. initLicenseManager must run before getLicenseManager. The constructor reads the version
 * resource and sets the product's full version. It then reads the key file, Base64-decodes it,
 * decrypts it with a bundled certificate and parses its pairs into the product's RegisterInfo. The
 * results live in static fields read by the instance getters and confirmExpiredDialog. updateKey
 * only rewrites the key file, so a new key counts after a restart.
 */
package obrolio.gui.help;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import obrolio.common.gui.FxOptionPane;
import obrolio.common.utils.CertUtil;
import obrolio.common.utils.ZipUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseManager {

  /**
   * Single instance created by initLicenseManager; user, keyfile and hasExpired are static as
   * well, so the instance getters read shared state.
   */
  private static LicenseManager mgr;
  private static String user;
  private static Path keyfile;
  private static boolean hasExpired = false;
  private final static Logger logger = LoggerFactory.getLogger(LicenseManager.class);
  private static boolean isDev = true;

  private LicenseManager(ProductInfo productInfo) {
    String componentName = "me-" + productInfo.getInternalName();
    String fullVersion = tryGetVersion(componentName);
    if (fullVersion == null) {
      // No usable version resource means a development run; 10000.0 gives major version 10000, so
      // matchRegInfo passes only for a key whose version is at least 10000.
      fullVersion = "10000.0";
      isDev = true;
    } else {
      isDev = false;
    }
    productInfo.setFullVersion(fullVersion);
    logger.info("isDev: " + isDev);

    // The key file sits in the working directory, e.g. product "datum" gives ".datum.key".
    String res = "." + productInfo.getProductName() + ".key";
    RegisterInfo regInfo = productInfo.getRegisterInfo();

    keyfile = Paths.get(res);
    String key = readEncripted(productInfo.getProductName());
    // A missing or empty key file leaves the product unregistered; a released build then starts or
    // checks the evaluation clock.
    if (key == null) {
      if (!isDev) {
        hasExpired = creationTimeCheck(componentName + ".jar");
      }
      return;
    }
    byte[] magic = Base64.getDecoder().decode(key);
    InputStream certInputStream = CertUtil.class.getResourceAsStream("/me.cer");
    String origKey = null;
    try {
      // Any failure in decryption or parsing lands in the catch below, which treats the key as
      // absent.
      byte[] demagic = CertUtil.decrypt(magic, certInputStream);
      origKey = new String(demagic);
      // decrypted key has the form "name:value;name:value;..."
      String[] values = origKey.split(";");
      for (String keyValue : values) {
        String[] pair = keyValue.split(":");
        // Pieces that do not split into exactly two parts, such as a value containing ':', are
        // skipped.
        if (pair.length == 2) {
          if (pair[0].equals("product")) {
            if (!productInfo.getInternalName().equals(pair[1])) {
              // A key issued for another internal product name is handled like a broken key.
              throw new Exception("product key mismatch:" + pair[1]);
            }
            regInfo.product = pair[1];
          } else if (pair[0].equals("version")) {
            regInfo.version = Float.parseFloat(pair[1]);
          } else if (pair[0].equals("user")) {
            regInfo.user = pair[1];
          }
        }
      }
      // The user is set only when the running major version does not exceed the key's version,
      // e.g. running 3.1 with version:2.5 leaves user null.
      if (productInfo.matchRegInfo()) {
        user = regInfo.user;
      }
    } catch (Exception ex) {
      logger.error(ex.toString());
      if (!isDev) {
        hasExpired = creationTimeCheck(componentName + ".jar");
      }
    }
  }
    
  /**
   * Reads info/<componentName>.properties from the classpath. It returns null, meaning
   * development, when the resource is absent, when the version is still the literal
   * ${project.version} placeholder, or on a read error.
   */
  private static String tryGetVersion(String componentName) {
    Properties configProp = new Properties();
    InputStream in = LicenseManager.class.getClassLoader().getResourceAsStream("info/" + componentName + ".properties");
    if (in == null) {
      return null;
    }
    try {
      configProp.load(in);
      if (configProp.getProperty("version").equals("${project.version}")) {
        return null;
      } else {
        return configProp.getProperty("version");
      }
    } catch (IOException e) {
      logger.error("", e);
      return null;
    }
  }

  public static boolean isDev() {
    return isDev;
  }

  /**
   * Returns true when the evaluation is over. The marker is ./obrolio/<fileToCompare>, a zip whose
   * first entry name is the first-run time in epoch milliseconds, e.g. ./obrolio/me-files.jar for
   * product "datum".
   */
  private static boolean creationTimeCheck(String fileToCompare) {
    File fileToCheck = Paths.get("./obrolio/" + fileToCompare).toFile();
    File tempPath = null;
    if (!fileToCheck.exists()) {
      // first run: store the current time as the name of the only entry in a marker zip
      try {
        // Writes an empty file named by the current milliseconds into a new temp directory and
        // zips it as the marker; an IO failure ends the process.
        tempPath = Files.createTempDirectory("meapp").toFile();
        String current = String.valueOf(new Date().getTime());
        File timestampFile = new File(tempPath, current);
        timestampFile.createNewFile();
        ZipUtil.zipFile(timestampFile, fileToCheck);
      } catch (IOException ex) {
        logger.error("Error in creationTimeCheck", ex);
        System.exit(-1);
      }
      return false;
    } else {
      ZipFile zipFile = null;
      try {
        zipFile = new ZipFile(fileToCheck);
        Enumeration e = zipFile.entries();
        if (e.hasMoreElements()) {
          ZipEntry entry = (ZipEntry)e.nextElement();
          String entryName = entry.getName();
          Long ts = Long.parseLong(entryName);
          long currentTime = System.currentTimeMillis();
          //30 days
          if (currentTime - ts > (long)30*24*3600*1000) {
            return true;
          } else {
            return false;
          }
        }
      } catch (IOException ioe) {
        logger.error("Error reading file:" + zipFile, ioe);
        // An unreadable marker counts as expired.
        return true;
      } finally {
        try {
          if (zipFile != null) {
            zipFile.close();
          }
        } catch (IOException ioe) { }
      }
      // Reached when the marker zip has no entries, which also counts as expired.
      return true;
    }
  }

  /**
   * Only the first call constructs; later calls return the existing manager and ignore their
   * argument.
   */
  public static LicenseManager initLicenseManager(ProductInfo productInfo) {
    if (mgr == null) {
      mgr = new LicenseManager(productInfo);
      logger.info("hasExpired:" + hasExpired);
    }
    return mgr;
  }

  /**
   * Without a prior initLicenseManager call, the process exits with status -1.
   */
  public static LicenseManager getLicenseManager() {
    if (mgr == null) {
      System.err.println("Must init LicenseManager first");
      System.exit(-1);
    }
    return mgr;
  }

  public boolean isRegistered() {
    // True only after a key passed decryption, the product match and matchRegInfo.
    return user != null;
  }

  public boolean hasExpired() {
    return hasExpired;
  }
  
  /**
   * Static and independent of any instance; shows nothing unless the constructor marked the
   * evaluation as expired.
   */
  public static void confirmExpiredDialog() {
    if (hasExpired) {
      FxOptionPane.showMessageDialog(null, "Your evaluation of 30 days has expired.  The functionalities are limited if you continue.", "Expired Warning");
    }
  }

  public String getRegisteredUser() {
    return user;
  }

  /**
   * Replaces the key file's contents with the given text. The file is read only in the
   * constructor, so the new key takes effect after a restart. Write errors are printed, not
   * thrown.
   */
  public void updateKey(String key) {
    List<String> strs = new ArrayList<>();
    strs.add(key);
    try {
      Files.write(keyfile, strs);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Depends on keyfile, which the constructor sets before calling this. Returns the first line, or
   * null when the file is missing, not a regular file, empty or unreadable.
   */
  private static String readEncripted(String product) {
    if (Files.exists(keyfile) && Files.isRegularFile(keyfile)) {
      BufferedReader reader = null;
      try {
        reader = Files.newBufferedReader(keyfile);
        String line = reader.readLine();
        return line;
      } catch (IOException ex) {
        ex.printStackTrace();
      } finally {
        try {
          if (reader != null) {
            reader.close();
          }
        } catch (IOException ex) {
        }
      }
    }
    return null;
  }

}

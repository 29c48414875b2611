/*
 * Builds the Help menu for a product from separate item factories, each wiring its item's action
 * to a window or an external launcher. createMenu needs the license manager initialised, since
 * getLicenseManager ends the process otherwise. Registration status is read once, when the menu is
 * built.
 */
package obrolio.gui.help;

import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

import obrolio.common.gui.LaunchUtils;

public class MenuItemFactory {

  public static Menu createMenu(ProductInfo productInfo) {
    Menu menuHelp = new Menu("_Help");
    menuHelp.setMnemonicParsing(true);
    MenuItem mVersion = createVersionMenuItem(productInfo);
    MenuItem mRegister = createRegistryMenuItem(productInfo);
    MenuItem mManual = createManualMenuItem(productInfo);
    MenuItem mContactme = createContactMeMenuItem(productInfo);
    MenuItem mAutoUpdate = createAutoUpdateMenuItem(productInfo);
    // Order is Manual, Check Update, Contact, then an optional Register item framed by separators,
    // then Version last. Registering during this run does not remove Register, since the key is
    // applied only after a restart.
    menuHelp.getItems().addAll(mManual, mAutoUpdate, mContactme);
    if (!LicenseManager.getLicenseManager().isRegistered()) {
      menuHelp.getItems().addAll(new SeparatorMenuItem(), mRegister, new SeparatorMenuItem());
    }
    menuHelp.getItems().add(mVersion);
    return menuHelp;
  }
  
  public static MenuItem createVersionMenuItem(ProductInfo productInfo) {
    // One VersionStage is built along with the item and reused on every click.
    VersionStage versionStage = new VersionStage(productInfo);
    MenuItem mVersion = new MenuItem("_Version");
    mVersion.setMnemonicParsing(true);
    mVersion.setOnAction(event -> {
      versionStage.showAndWait();
    });
    return mVersion;
  }
  
  public static MenuItem createManualMenuItem(ProductInfo productInfo) {
    MenuItem mManual = new MenuItem("Manual");
    mManual.setOnAction(event -> {
      // Resolved against the working directory at click time, e.g. manual/datum/index.html.
      Path manualHtml = Paths.get("manual", productInfo.getProductName(), "index.html");
      LaunchUtils.openFileWithDefaultApp(manualHtml);
    });
    return mManual;
  }
  
  public static MenuItem createContactMeMenuItem(ProductInfo productInfo) {
    MenuItem mContact = new MenuItem("Contact");
    mContact.setOnAction(event -> {
      SendMessageUtil.showStage(productInfo);
    });
    return mContact;
  }
  
  public static MenuItem createAutoUpdateMenuItem(ProductInfo productInfo) {
    MenuItem mAutoUpdate = new MenuItem("Check Update");
    mAutoUpdate.setOnAction(event -> {
      AutoUpdateUtil.showStage(productInfo);
    });
    return mAutoUpdate;
  }
  
  public static MenuItem createRegistryMenuItem(ProductInfo productInfo) {
    MenuItem mRegister = new MenuItem("Register");
    mRegister.setOnAction(event -> {
      // A new modal stage is built for each click.
      LicenseStage licenseStage = new LicenseStage();
      licenseStage.showAndWait();
    });
    return mRegister;
  }
}

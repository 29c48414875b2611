/*
 * Modal About window built as a Stage subclass: it shows the product name, full version and
 * license holder, and adds a register link only when no user is registered. The constructor only
 * builds the scene; callers must show the stage themselves.
 */
package obrolio.gui.help;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import obrolio.common.gui.LaunchUtils;

public class VersionStage extends Stage {
  
  private Button okBtn;
  private TextArea versionArea;
  
  public VersionStage(ProductInfo productInfo) {
    initModality(Modality.APPLICATION_MODAL);
    okBtn = new Button("OK");
    okBtn.setDefaultButton(true);
    // OK only hides the stage, which ends any showAndWait a caller is blocked in.
    okBtn.setOnAction(event -> {
      hide();
    });
    // The text is the name and full version, then a second line: "Licensed to: " plus the user
    // when the license manager reports one, otherwise "Unregistered".
    String licenseInfo = productInfo.getProductName() + " " + productInfo.getFullVersion();
    String regUser =
        LicenseManager.getLicenseManager().getRegisteredUser();
    if (regUser != null) {
      licenseInfo += "\nLicensed to: " + regUser;
    } else {
      licenseInfo += "\nUnregistered";
    }
    versionArea = new TextArea(licenseInfo);
    versionArea.setEditable(false);
    final VBox box = new VBox();
    box.getChildren().addAll(versionArea);
    // Same null check as above, so the register link appears exactly for unregistered copies,
    // placed between the text and the OK button.
    if (regUser == null) {
      final Hyperlink link = new Hyperlink();
      link.setText("Register @ " + WebConsts.ME_PORTAL +
        productInfo.getProductName() + "/register");
      link.setOnAction(new EventHandler<ActionEvent>() {
          @Override
          public void handle(ActionEvent e) {
             LaunchUtils.browsePage(WebConsts.ME_PORTAL +
               productInfo.getProductName() + "/register");
          }
      });
      box.getChildren().add(link); 
    }
    box.getChildren().addAll(okBtn);
    Scene scene = new Scene(box);
    setScene(scene);
    setTitle("About " + productInfo.getProductName());
  }
}

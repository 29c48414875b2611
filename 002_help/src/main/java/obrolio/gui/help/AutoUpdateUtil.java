/*
 * Shows a modal window that checks online whether a newer release of the product exists. A
 * background task posts the software id and current version to the portal, reads the version field
 * from the reply and hands the verdict to the label on the FX thread, while the window blocks its
 * caller until OK is pressed.
 */
package obrolio.gui.help;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import obrolio.common.gui.LaunchUtils;

public class AutoUpdateUtil {
  
  public static void showStage(final ProductInfo productInfo) {
    Stage stg = new Stage();
    stg.initModality(Modality.APPLICATION_MODAL);
    Button btnOk = new Button("OK");
    btnOk.setDefaultButton(true);
    btnOk.setOnAction(event -> {
      stg.hide();
    });
    final Label lbl = new Label("Connecting latest online");
    final Hyperlink link = new Hyperlink();
    link.setText(WebConsts.ME_PORTAL +
      productInfo.getProductName() + "/download");
    link.setOnAction(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent e) {
           LaunchUtils.browsePage(WebConsts.ME_PORTAL +
             productInfo.getProductName() + "/download");
        }
    });
    final VBox box = new VBox();
    box.getChildren().addAll(lbl, link, btnOk);
    Scene scene = new Scene(box);
    stg.setScene(scene);
    stg.setTitle(productInfo.getProductName() + " check update");
    
    // Runs off the FX thread so the network call does not freeze the window; every label change it
    // makes goes through Platform.runLater.
    Task task = new Task<Void>() {
      @Override public Void call() {
        String param = "software=" + WebConsts.getSoftwareId(productInfo) +
          "&version=" + WebConsts.convertVersion(productInfo);
        try {
          String str =
            HttpPostUtil.post(WebConsts.ME_PORTAL + "updateinfo", param);
          // The reply is read as ';'-separated key:value pairs; e.g. "version:12;x:y" yields 12,
          // and if convertVersion returns 10 the label says a new version is available.
          String[] pairs = str.split(";");
          for (String pair : pairs) {
            if (pair.startsWith("version")) {
              String[] keyValue = pair.split(":");
              // A missing or non-numeric value throws and lands in the catch below as "Connection
              // failed."; a reply with no version pair leaves the connecting text in place.
              final Integer version = Integer.parseInt(keyValue[1]);
              Platform.runLater(new Runnable() {
                public void run() {
                  if (version > WebConsts.convertVersion(productInfo)) {
                    lbl.setText("New version available");
                  } else {
                    lbl.setText("You are running latest version");
                  }
                }
              });
            }
          }
        } catch (final Exception ex) {
          Platform.runLater(new Runnable() {
            public void run() {
              lbl.setText("Connection failed. " + ex.getMessage());
            }
          });
        }
        return null;
      }
    };

    (new Thread(task)).start();
    // The task was started just before this, so the label updates while the modal window waits for
    // OK.
    stg.showAndWait();
  }
}

/*
 * Modal window where the user pastes a license key; OK stores it through the license manager, asks
 * for a restart and closes.
 */
package obrolio.gui.help;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import obrolio.common.gui.FxOptionPane;

public class LicenseStage extends Stage {
  
  private Button okBtn;
  private TextArea txtKey;
  
  public LicenseStage() {
    initModality(Modality.APPLICATION_MODAL);
    okBtn = new Button("OK");
    okBtn.setDefaultButton(true);
    // Requires initLicenseManager to have run; the key is saved as typed, and only its first line
    // is read back on the next start.
    okBtn.setOnAction(event -> {
      LicenseManager.getLicenseManager().updateKey(txtKey.getText());
      FxOptionPane.showMessageDialog(null, "You need to restart application", "Caution");
      hide();
    });
    txtKey = new TextArea("");
    txtKey.setWrapText(true);
    txtKey.setPromptText("Input one line key here");
    BorderPane pane = new BorderPane();
    pane.setBottom(okBtn);
    pane.setCenter(txtKey);
    Scene scene = new Scene(pane);
    setScene(scene);
  }
}

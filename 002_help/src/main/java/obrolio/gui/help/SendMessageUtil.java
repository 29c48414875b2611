/*
 * Shows a modal form for sending a message about the product to the portal, with a subject field,
 * a category choice and a message body, plus links to the feedback and donation pages. Pressing OK
 * checks the body, posts it with the software id, version and registered user, and closes the
 * window only when the post succeeds; showStage blocks until then.
 */
package obrolio.gui.help;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import obrolio.common.gui.FxOptionPane;
import obrolio.common.gui.LaunchUtils;

public class SendMessageUtil {
  
  public static void showStage(final ProductInfo productInfo) {
    Stage stg = new Stage();
    stg.initModality(Modality.APPLICATION_MODAL);
    Button btnOK = new Button("OK");
    btnOK.setDefaultButton(true);
    TextField field = new TextField();
    TextArea area = new TextArea();
    ComboBox comboBox = new ComboBox();
    comboBox.getItems().addAll(
        WebConsts.MESSAGE_CATEGORY_GENERAL,
        WebConsts.MESSAGE_CATEGORY_BUG,
        WebConsts.MESSAGE_CATEGORY_SUGGESTION);
    // General is preselected so a category is sent even if the user never picks one.
    comboBox.setValue(WebConsts.MESSAGE_CATEGORY_GENERAL);
    final Label lblFeedback = new Label("You can also visit following web to submit your feedback");
    final Hyperlink linkFeedback = new Hyperlink();
    linkFeedback.setText(WebConsts.ME_PORTAL +
      productInfo.getProductName() + "/feedback");
    linkFeedback.setOnAction(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent e) {
           LaunchUtils.browsePage(WebConsts.ME_PORTAL +
             productInfo.getProductName() + "/feedback");
        }
    });
    final Label lblDonate = new Label("Please consider donation if you like and support it.");
    final Hyperlink linkDonate = new Hyperlink();
    linkDonate.setText(WebConsts.ME_PORTAL +
      productInfo.getProductName() + "/donate");
    linkDonate.setOnAction(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent e) {
           LaunchUtils.browsePage(WebConsts.ME_PORTAL +
             productInfo.getProductName() + "/donate");
        }
    });
    VBox box = new VBox();
    box.getChildren().addAll(field, comboBox, area, lblFeedback, linkFeedback,
        lblDonate, linkDonate, btnOK);
    Scene scene = new Scene(box);
    stg.setScene(scene);
    stg.setTitle(productInfo.getProductName() + " contact me");
    btnOK.setOnAction(event -> {
      // Bodies shorter than ten characters after trimming are refused and the form stays open;
      // e.g. "  hi there  " trims to 8 characters and is rejected.
      if (area.getText().trim().length() < 10) {
        FxOptionPane.showMessageDialog(null, "Pls input meaningful message", "Invalid Input");
        return;
      }
      // Builds a form-encoded body in which user, subject and content are URL-encoded as UTF-8,
      // while the id, version and category id are appended as they are; String.valueOf turns a
      // null user into the text "null".
      String param = "software=" + WebConsts.getSoftwareId(productInfo) +
          "&version=" + WebConsts.convertVersion(productInfo) +
          "&category=" + WebConsts.getMessageCategoryId((String)comboBox.valueProperty().getValue()) +
          "&username=" + URLEncoder.encode(String.valueOf(productInfo.getRegisterInfo().user), StandardCharsets.UTF_8) +
          "&subject=" + URLEncoder.encode(field.getText(), StandardCharsets.UTF_8) +
          "&content=" + URLEncoder.encode(area.getText(), StandardCharsets.UTF_8);
      try {
        // The post runs inside this handler on the FX thread, so the window does not respond until
        // it returns.
        HttpPostUtil.post(WebConsts.ME_PORTAL + "send_msg", param);
      } catch (Exception ex) {
        FxOptionPane.showMessageDialog(null, "Connection failed. " + ex.getMessage(), "Error");
        // Returning here keeps the form open with the typed text, so the user can try again.
        return;
      }
      stg.hide();
    });
    stg.showAndWait();
  }
}

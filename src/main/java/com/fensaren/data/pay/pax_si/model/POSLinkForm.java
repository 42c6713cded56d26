/*
 * Defines the data carried by form requests and responses as plain classes whose fields are all
 * nullable, together with int-coded enums for their fixed choices and a generic success/error
 * callback. Each data class can be filled through setters or through its Builder, turned into a
 * String-keyed HashMap with toMap, and rebuilt from such a map with fromMap. Enum fields go into
 * the map as their int index and come back by position through values(). Button fields are nested
 * as their own maps. No state is shared between objects, and the only ordering the code needs is
 * that fields are set before toMap is called.
 */
package com.fensaren.data.pay.pax_si.model;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts only as a namespace. It has no fields or instance methods of its own apart from the private
 * wrapError helper, and every nested type is static, so nothing declared here ties one object's
 * state to another's.
 */
public class POSLinkForm {

  /**
   * Flattens a Throwable into a three-entry map with the same String-keyed shape that the toMap
   * methods below produce. For new IllegalStateException("busy") the entries are message
   * "java.lang.IllegalStateException: busy", code "IllegalStateException", and details beginning
   * "Cause: null, Stacktrace: " followed by the printed stack.
   */
  private static @NonNull Map<String, Object> wrapError(@NonNull Throwable exception) {
    Map<String, Object> errorMap = new HashMap<>();
    // Throwable.toString gives the fully qualified class name, followed by ": " and the message
    // only when the message is not null, so an exception without a message yields just the class
    // name.
    errorMap.put("message", exception.toString());
    // getSimpleName drops the package, so two exception classes with the same short name from
    // different packages produce the same code value.
    errorMap.put("code", exception.getClass().getSimpleName());
    // String concatenation turns an absent cause into the literal text "null" instead of failing,
    // and Log.getStackTraceString renders the throwable's stack trace as one string appended after
    // it.
    errorMap.put(
        "details",
        "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    return errorMap;
  }

  /* Enums */

  public enum FormButtonType {
    /**
     * Each constant carries an explicit index, and toMap methods write that index. fromMap reads
     * it back with values()[index], which selects by declaration position, so decoding is correct
     * only while index equals ordinal, as it does here (NOT_SET 0, RADIO_BUTTON 1, CHECK_BOX 2).
     * Reordering or renumbering constants breaks that round trip.
     */
    NOT_SET(0),
    RADIO_BUTTON(1),
    CHECK_BOX(2);

    /**
     * Assigned only in the constructor. The data classes below read it directly as .index, which
     * Java allows for private members because they all sit inside the same top-level class.
     */
    private int index;

    private FormButtonType(final int index) {
      this.index = index;
    }

    /**
     * Static accessor that takes the constant as an argument instead of an instance method, e.g.
     * getIndex(CHECK_BOX) returns 2. A null argument throws NullPointerException on the field
     * read.
     */
    public static int getIndex(@NonNull FormButtonType target) {
      return target.index;
    }
  }

  public enum FormLabelProperty {
    /**
     * Indices run 0 to 2 in declaration order, matching ordinals, so a stored 2 decodes to CHECKED
     * through values()[2]. The four labelNProperty fields of FormShowDialogFormRequest use this
     * mapping, each one independently.
     */
    NOT_SET(0),
    UNCHECKED(1),
    CHECKED(2);

    private int index;

    private FormLabelProperty(final int index) {
      this.index = index;
    }

    /**
     * Same static accessor pattern as the other enums; getIndex(UNCHECKED) returns 1.
     */
    public static int getIndex(@NonNull FormLabelProperty target) {
      return target.index;
    }
  }

  public enum FormInputTextType {
    /**
     * Used by FormShowTextBoxRequest.inputText. A stored 1 decodes to NO_INPUT_TEXT and 2 to
     * SHOW_INPUT_TEXT, while 3 or above makes fromMap throw ArrayIndexOutOfBoundsException because
     * values() has only three entries.
     */
    NOT_SET(0),
    NO_INPUT_TEXT(1),
    SHOW_INPUT_TEXT(2);

    private int index;

    private FormInputTextType(final int index) {
      this.index = index;
    }

    public static int getIndex(@NonNull FormInputTextType target) {
      return target.index;
    }
  }

  public enum FormBarcodeName {
    /**
     * Indices 0 to 7 match ordinals. FormShowTextBoxRequest keeps the chosen entry in barcodeName
     * and the content separately in the barcodeData string, so QR_CODE travels as the integer 7
     * next to that string.
     */
    NOT_SET(0),
    CODE39(1),
    CODE128(2),
    EAN13(3),
    EAN128(4),
    PDF417(5),
    GRID_MATRIX(6),
    QR_CODE(7);

    private int index;

    private FormBarcodeName(final int index) {
      this.index = index;
    }

    public static int getIndex(@NonNull FormBarcodeName target) {
      return target.index;
    }
  }

  public enum FormSignatureBoxType {
    /**
     * Read and written as FormShowTextBoxRequest.signatureBox. A field set to NOT_SET is written
     * to the map as 0, while a field never set is written as null, so the two cases stay
     * distinguishable after serialisation; this holds for every enum in this class.
     */
    NOT_SET(0),
    NO_SIGNATURE_BOX(1),
    TERMINAL_PREFERENCE(2),
    HORIZONTAL_DISPLAY(3),
    VERTICAL_DISPLAY(4);

    private int index;

    private FormSignatureBoxType(final int index) {
      this.index = index;
    }

    public static int getIndex(@NonNull FormSignatureBoxType target) {
      return target.index;
    }
  }

  public enum FormEnableKeyType {
    /**
     * Paired with the hardKeyList string in FormShowTextBoxRequest. Only this enum is typed; the
     * key list itself travels as free text, so ENABLE_HARD_KEY_ONLY is sent as 2 with no check
     * against that list.
     */
    NOT_SET(0),
    ENABLE_VIRTUAL_BUTTON_AND_HARD_KEYS(1),
    ENABLE_HARD_KEY_ONLY(2);

    private int index;

    private FormEnableKeyType(final int index) {
      this.index = index;
    }

    public static int getIndex(@NonNull FormEnableKeyType target) {
      return target.index;
    }
  }

  public enum FormHardKey {
    /**
     * KEY0 has index 1, not 0, because NOT_SET takes 0, so KEY9 is 10, CLEAR 11, CANCEL 12 and OK
     * 13. Code that maps a digit to a constant must add one, e.g. digit 5 is values()[6], which is
     * KEY5.
     */
    NOT_SET(0),
    KEY0(1),
    KEY1(2),
    KEY2(3),
    KEY3(4),
    KEY4(5),
    KEY5(6),
    KEY6(7),
    KEY7(8),
    KEY8(9),
    KEY9(10),
    CLEAR(11),
    CANCEL(12),
    OK(13);

    private int index;

    private FormHardKey(final int index) {
      this.index = index;
    }

    public static int getIndex(@NonNull FormHardKey target) {
      return target.index;
    }
  }

  public enum FormLineItemAction {
    /**
     * Shared by FormShowItemRequest and FormShowMessageRequest alongside their itemIndex string.
     * Indices 0 to 3 equal ordinals, so DELETE is sent as 3 and a stored 1 comes back as ADD.
     */
    NOT_SET(0),
    ADD(1),
    UPDATE(2),
    DELETE(3);

    private int index;

    private FormLineItemAction(final int index) {
      this.index = index;
    }

    public static int getIndex(@NonNull FormLineItemAction target) {
      return target.index;
    }
  }

  public enum FormItemDetailUnit {
    /**
     * Carried per line item in FormItemDetail.unit. PER_POUND goes out as 2, and a stored 2 comes
     * back as PER_POUND.
     */
    NOT_SET(0),
    PER_ITEM(1),
    PER_POUND(2),
    PER_FOOT(3);

    private int index;

    private FormItemDetailUnit(final int index) {
      this.index = index;
    }

    public static int getIndex(@NonNull FormItemDetailUnit target) {
      return target.index;
    }
  }

  public enum FormTextPushedMode {
    /**
     * Used by FormShowItemRequest and FormShowMessageRequest. The constant is spelled TOPDOWN
     * without an underscore while BOTTOM_UP has one, so name-based lookups such as valueOf must
     * use these exact spellings; the maps themselves carry only the ints 1 and 2.
     */
    NOT_SET(0),
    TOPDOWN(1),
    BOTTOM_UP(2);

    private int index;

    private FormTextPushedMode(final int index) {
      this.index = index;
    }

    public static int getIndex(@NonNull FormTextPushedMode target) {
      return target.index;
    }
  }

  public enum FormContinuousScreen {
    /**
     * Appears on the dialog, dialog form, text box, input text and remove card requests. DEFAULT
     * is 1 and NOT_GO_TO_IDLE_SCREEN is 2, both decoded by position.
     */
    NOT_SET(0),
    DEFAULT(1),
    NOT_GO_TO_IDLE_SCREEN(2);

    private int index;

    private FormContinuousScreen(final int index) {
      this.index = index;
    }

    public static int getIndex(@NonNull FormContinuousScreen target) {
      return target.index;
    }
  }

  public enum FormInputType {
    /**
     * Shared by FormShowTextBoxRequest and FormInputTextRequest. Indices 0 to 8 match ordinals,
     * e.g. CURRENCY is 5 and SOCIAL_SECURITY is 8.
     */
    NOT_SET(0),
    ALPHA_NUMERIC(1),
    NUMERIC(2),
    DATE(3),
    TIME(4),
    CURRENCY(5),
    PASSWORD(6),
    PHONE_NUMBER(7),
    SOCIAL_SECURITY(8);

    private int index;

    private FormInputType(final int index) {
      this.index = index;
    }

    public static int getIndex(@NonNull FormInputType target) {
      return target.index;
    }
  }

  public enum FormInputTextPrompt {
    /**
     * Indices run 0 to 31 in declaration order. FormInputTextRequest stores one of these in its
     * title field, so ENTER_TIP is sent as the integer 9 under the "title" key. Inserting a prompt
     * in the middle shifts every later ordinal and breaks decoding unless each later index is
     * renumbered to keep index equal to position.
     */
    NOT_SET(0),
    ENTER_AMOUNT(1),
    ENTER_POINTS(2),
    ENTER_TABLE_NUMBER(3),
    ENTER_THE_NUMBER_OF_GUESTS(4),
    ENTER_ORDER_NUMBER(5),
    ENTER_TICKET_NUMBER(6),
    ENTER_VOUCHER_NUMBER(7),
    ENTER_AUTH_CODE(8),
    ENTER_TIP(9),
    ENTER_CASH_BACK(10),
    ENTER_MERCHANT_FEE(11),
    ENTER_SURCHARGE_FEE(12),
    ENTER_YOUR_ADDRESS(13),
    ENTER_YOUR_ZIP_CODE(14),
    ENTER_CUSTOMER_CODE(15),
    ENTER_PO_NUMBER(16),
    ENTER_DESTINATION_ZIP(17),
    ENTER_PRODUCT_DESCRIPTION(18),
    ENTER_MERCHANT_TAX_ID(19),
    ENTER_TAX_AMOUNT(20),
    ENTER_TAX_EXEMPT_ID(21),
    ENTER_REFERENCE_NUMBER(22),
    ENTER_PHONE_NUMBER(23),
    ENTER_SOCIAL_SECURITY(24),
    ENTER_USER_NAME(25),
    ENTER_CUSTOMER_SERVICE_PHONE(26),
    ENTER_ORIGINAL_TRANSACTION_DATE(27),
    ENTER_ORIGINAL_TRANSACTION_TIME(28),
    ENTER_DATE(29),
    ENTER_TIME(30),
    ENTER_PASSWORD(31);

    private int index;

    private FormInputTextPrompt(final int index) {
      this.index = index;
    }

    public static int getIndex(@NonNull FormInputTextPrompt target) {
      return target.index;
    }
  }

  public enum FormPinpadType {
    /**
     * Appears on both requests and responses: FormShowMessageCenterRequest and Response, and
     * FormRemoveCardRequest and Response. EXTERNAL_PINPAD_FIRST is the last constant, at index 4.
     */
    NOT_SET(0),
    INTERNAL_PINPAD(1),
    EXTERNAL_PINPAD(2),
    RNIB_PINPAD(3),
    EXTERNAL_PINPAD_FIRST(4);

    private int index;

    private FormPinpadType(final int index) {
      this.index = index;
    }

    public static int getIndex(@NonNull FormPinpadType target) {
      return target.index;
    }
  }

  public enum FormSignatureStatus {
    /**
     * Used by FormShowTextBoxResponse.signStatus. DONE_THE_SIGNATURE arrives as 2 and
     * NOT_DONE_THE_SIGNATURE as 1.
     */
    NOT_SET(0),
    NOT_DONE_THE_SIGNATURE(1),
    DONE_THE_SIGNATURE(2);

    private int index;

    private FormSignatureStatus(final int index) {
      this.index = index;
    }

    public static int getIndex(@NonNull FormSignatureStatus target) {
      return target.index;
    }
  }

  /** Resultant interface */
  public interface Result<T> {
    /**
     * Receives the value of type T when an operation completes.
     */
    void success(T result);

    /**
     * Receives the failure as a Throwable; wrapError shows how such a Throwable can be reduced to
     * a message, code and details map.
     */
    void error(Throwable error);
  }

  /** Data sent in messages. */
  public static class FormClearMessageRequest {
    /**
     * Holds one optional classID. Like every field in these message classes it is a reference type
     * with no initialiser, so it starts null and stays null unless a setter, the Builder or
     * fromMap assigns it.
     */
    private @Nullable String classID;

    public @Nullable String getClassID() {
      return classID;
    }

    public void setClassID(@Nullable String setterArg) {
      this.classID = setterArg;
    }

    /**
     * Collects values in its own fields and copies them into a fresh object on each build call, so
     * one builder can produce several independent instances. build performs no validation; any
     * field never set stays null.
     */
    public static final class Builder {

      private @Nullable String classID;

      public @NonNull Builder setClassID(@Nullable String setterArg) {
        this.classID = setterArg;
        return this;
      }

      public @NonNull FormClearMessageRequest build() {
        // build goes through the public setter rather than the field, so any logic later added to
        // setClassID also runs for built objects and for fromMap.
        FormClearMessageRequest pigeonReturn = new FormClearMessageRequest();
        pigeonReturn.setClassID(classID);
        return pigeonReturn;
      }
    }

    /**
     * Writes the classID key even when the value is null, so the returned map always has exactly
     * one entry. A new HashMap is created per call, and changing it does not affect this object.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("classID", classID);
      return toMapResult;
    }

    @NonNull
    public static FormClearMessageRequest fromMap(@NonNull Map<String, Object> map) {
      FormClearMessageRequest pigeonResult = new FormClearMessageRequest();
      Object classID = map.get("classID");
      pigeonResult.setClassID((String) classID);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormShowItemRequest {
    /**
     * Describes a list display: a title, tax and total lines, a list of FormItemDetail items, a
     * push mode, and a line-item action paired with itemIndex, which is kept as a String rather
     * than a number.
     */
    private @Nullable String title;

    public @Nullable String getTitle() {
      return title;
    }

    public void setTitle(@Nullable String setterArg) {
      this.title = setterArg;
    }

    private @Nullable FormTextPushedMode textPushedMode;

    public @Nullable FormTextPushedMode getTextPushedMode() {
      return textPushedMode;
    }

    public void setTextPushedMode(@Nullable FormTextPushedMode setterArg) {
      this.textPushedMode = setterArg;
    }

    private @Nullable String taxLine;

    public @Nullable String getTaxLine() {
      return taxLine;
    }

    public void setTaxLine(@Nullable String setterArg) {
      this.taxLine = setterArg;
    }

    private @Nullable String totalLine;

    public @Nullable String getTotalLine() {
      return totalLine;
    }

    public void setTotalLine(@Nullable String setterArg) {
      this.totalLine = setterArg;
    }

    /**
     * The setter stores the caller's list reference without copying it, so later changes to that
     * list show through this object and through any map built from it.
     */
    private @Nullable List<FormItemDetail> itemDetails;

    public @Nullable List<FormItemDetail> getItemDetails() {
      return itemDetails;
    }

    public void setItemDetails(@Nullable List<FormItemDetail> setterArg) {
      this.itemDetails = setterArg;
    }

    private @Nullable FormLineItemAction lineItemAction;

    public @Nullable FormLineItemAction getLineItemAction() {
      return lineItemAction;
    }

    public void setLineItemAction(@Nullable FormLineItemAction setterArg) {
      this.lineItemAction = setterArg;
    }

    private @Nullable String itemIndex;

    public @Nullable String getItemIndex() {
      return itemIndex;
    }

    public void setItemIndex(@Nullable String setterArg) {
      this.itemIndex = setterArg;
    }

    /**
     * Every setter returns this for chaining. build hands the same itemDetails reference to each
     * new request, so two requests built from one builder share one list.
     */
    public static final class Builder {

      private @Nullable String title;

      public @NonNull Builder setTitle(@Nullable String setterArg) {
        this.title = setterArg;
        return this;
      }

      private @Nullable FormTextPushedMode textPushedMode;

      public @NonNull Builder setTextPushedMode(@Nullable FormTextPushedMode setterArg) {
        this.textPushedMode = setterArg;
        return this;
      }

      private @Nullable String taxLine;

      public @NonNull Builder setTaxLine(@Nullable String setterArg) {
        this.taxLine = setterArg;
        return this;
      }

      private @Nullable String totalLine;

      public @NonNull Builder setTotalLine(@Nullable String setterArg) {
        this.totalLine = setterArg;
        return this;
      }

      private @Nullable List<FormItemDetail> itemDetails;

      public @NonNull Builder setItemDetails(@Nullable List<FormItemDetail> setterArg) {
        this.itemDetails = setterArg;
        return this;
      }

      private @Nullable FormLineItemAction lineItemAction;

      public @NonNull Builder setLineItemAction(@Nullable FormLineItemAction setterArg) {
        this.lineItemAction = setterArg;
        return this;
      }

      private @Nullable String itemIndex;

      public @NonNull Builder setItemIndex(@Nullable String setterArg) {
        this.itemIndex = setterArg;
        return this;
      }

      public @NonNull FormShowItemRequest build() {
        FormShowItemRequest pigeonReturn = new FormShowItemRequest();
        pigeonReturn.setTitle(title);
        pigeonReturn.setTextPushedMode(textPushedMode);
        pigeonReturn.setTaxLine(taxLine);
        pigeonReturn.setTotalLine(totalLine);
        pigeonReturn.setItemDetails(itemDetails);
        pigeonReturn.setLineItemAction(lineItemAction);
        pigeonReturn.setItemIndex(itemIndex);
        return pigeonReturn;
      }
    }

    /**
     * String fields pass through unchanged, and the two enum fields become their int index or
     * null; every one of the seven keys is written even when its value is null.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("title", title);
      toMapResult.put(
          "textPushedMode", (textPushedMode == null) ? null : textPushedMode.index);
      toMapResult.put("taxLine", taxLine);
      toMapResult.put("totalLine", totalLine);
      // Unlike the nested button objects in the dialog and text-box requests, itemDetails is put
      // in as the list itself. Its elements remain FormItemDetail objects and are not converted
      // through FormItemDetail.toMap.
      toMapResult.put("itemDetails", itemDetails);
      toMapResult.put(
          "lineItemAction", (lineItemAction == null) ? null : lineItemAction.index);
      toMapResult.put("itemIndex", itemIndex);
      return toMapResult;
    }

    @NonNull
    public static FormShowItemRequest fromMap(@NonNull Map<String, Object> map) {
      FormShowItemRequest pigeonResult = new FormShowItemRequest();
      Object title = map.get("title");
      pigeonResult.setTitle((String) title);
      Object textPushedMode = map.get("textPushedMode");
      pigeonResult.setTextPushedMode(
          textPushedMode == null ? null : FormTextPushedMode.values()[(int) textPushedMode]);
      Object taxLine = map.get("taxLine");
      pigeonResult.setTaxLine((String) taxLine);
      Object totalLine = map.get("totalLine");
      pigeonResult.setTotalLine((String) totalLine);
      Object itemDetails = map.get("itemDetails");
      // The cast to List<FormItemDetail> is unchecked: any List is accepted whatever its element
      // types, and a mismatch only surfaces as ClassCastException when an element is later read as
      // a FormItemDetail.
      pigeonResult.setItemDetails((List<FormItemDetail>) itemDetails);
      Object lineItemAction = map.get("lineItemAction");
      pigeonResult.setLineItemAction(
          lineItemAction == null ? null : FormLineItemAction.values()[(int) lineItemAction]);
      Object itemIndex = map.get("itemIndex");
      pigeonResult.setItemIndex((String) itemIndex);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormShowMessageRequest {
    /**
     * Carries a title, two display lines, tax and total lines, an image name with its description,
     * and the same lineItemAction and itemIndex pair as FormShowItemRequest. Every field is
     * optional.
     */
    private @Nullable String title;

    public @Nullable String getTitle() {
      return title;
    }

    public void setTitle(@Nullable String setterArg) {
      this.title = setterArg;
    }

    private @Nullable String displayMessage1;

    public @Nullable String getDisplayMessage1() {
      return displayMessage1;
    }

    public void setDisplayMessage1(@Nullable String setterArg) {
      this.displayMessage1 = setterArg;
    }

    private @Nullable String displayMessage2;

    public @Nullable String getDisplayMessage2() {
      return displayMessage2;
    }

    public void setDisplayMessage2(@Nullable String setterArg) {
      this.displayMessage2 = setterArg;
    }

    private @Nullable FormTextPushedMode textPushedMode;

    public @Nullable FormTextPushedMode getTextPushedMode() {
      return textPushedMode;
    }

    public void setTextPushedMode(@Nullable FormTextPushedMode setterArg) {
      this.textPushedMode = setterArg;
    }

    private @Nullable String taxLine;

    public @Nullable String getTaxLine() {
      return taxLine;
    }

    public void setTaxLine(@Nullable String setterArg) {
      this.taxLine = setterArg;
    }

    private @Nullable String totalLine;

    public @Nullable String getTotalLine() {
      return totalLine;
    }

    public void setTotalLine(@Nullable String setterArg) {
      this.totalLine = setterArg;
    }

    private @Nullable String imageName;

    public @Nullable String getImageName() {
      return imageName;
    }

    public void setImageName(@Nullable String setterArg) {
      this.imageName = setterArg;
    }

    private @Nullable String imageDescription;

    public @Nullable String getImageDescription() {
      return imageDescription;
    }

    public void setImageDescription(@Nullable String setterArg) {
      this.imageDescription = setterArg;
    }

    private @Nullable FormLineItemAction lineItemAction;

    public @Nullable FormLineItemAction getLineItemAction() {
      return lineItemAction;
    }

    public void setLineItemAction(@Nullable FormLineItemAction setterArg) {
      this.lineItemAction = setterArg;
    }

    private @Nullable String itemIndex;

    public @Nullable String getItemIndex() {
      return itemIndex;
    }

    public void setItemIndex(@Nullable String setterArg) {
      this.itemIndex = setterArg;
    }

    /**
     * build copies all ten fields through the setters. A field added to the outer class must also
     * be added here, in toMap and in fromMap, or it drops out of the round trip without any error.
     */
    public static final class Builder {

      private @Nullable String title;

      public @NonNull Builder setTitle(@Nullable String setterArg) {
        this.title = setterArg;
        return this;
      }

      private @Nullable String displayMessage1;

      public @NonNull Builder setDisplayMessage1(@Nullable String setterArg) {
        this.displayMessage1 = setterArg;
        return this;
      }

      private @Nullable String displayMessage2;

      public @NonNull Builder setDisplayMessage2(@Nullable String setterArg) {
        this.displayMessage2 = setterArg;
        return this;
      }

      private @Nullable FormTextPushedMode textPushedMode;

      public @NonNull Builder setTextPushedMode(@Nullable FormTextPushedMode setterArg) {
        this.textPushedMode = setterArg;
        return this;
      }

      private @Nullable String taxLine;

      public @NonNull Builder setTaxLine(@Nullable String setterArg) {
        this.taxLine = setterArg;
        return this;
      }

      private @Nullable String totalLine;

      public @NonNull Builder setTotalLine(@Nullable String setterArg) {
        this.totalLine = setterArg;
        return this;
      }

      private @Nullable String imageName;

      public @NonNull Builder setImageName(@Nullable String setterArg) {
        this.imageName = setterArg;
        return this;
      }

      private @Nullable String imageDescription;

      public @NonNull Builder setImageDescription(@Nullable String setterArg) {
        this.imageDescription = setterArg;
        return this;
      }

      private @Nullable FormLineItemAction lineItemAction;

      public @NonNull Builder setLineItemAction(@Nullable FormLineItemAction setterArg) {
        this.lineItemAction = setterArg;
        return this;
      }

      private @Nullable String itemIndex;

      public @NonNull Builder setItemIndex(@Nullable String setterArg) {
        this.itemIndex = setterArg;
        return this;
      }

      public @NonNull FormShowMessageRequest build() {
        FormShowMessageRequest pigeonReturn = new FormShowMessageRequest();
        pigeonReturn.setTitle(title);
        pigeonReturn.setDisplayMessage1(displayMessage1);
        pigeonReturn.setDisplayMessage2(displayMessage2);
        pigeonReturn.setTextPushedMode(textPushedMode);
        pigeonReturn.setTaxLine(taxLine);
        pigeonReturn.setTotalLine(totalLine);
        pigeonReturn.setImageName(imageName);
        pigeonReturn.setImageDescription(imageDescription);
        pigeonReturn.setLineItemAction(lineItemAction);
        pigeonReturn.setItemIndex(itemIndex);
        return pigeonReturn;
      }
    }

    /**
     * Produces ten entries. textPushedMode and lineItemAction become ints through their index
     * fields, and everything else is a String or null.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("title", title);
      toMapResult.put("displayMessage1", displayMessage1);
      toMapResult.put("displayMessage2", displayMessage2);
      toMapResult.put(
          "textPushedMode", (textPushedMode == null) ? null : textPushedMode.index);
      toMapResult.put("taxLine", taxLine);
      toMapResult.put("totalLine", totalLine);
      toMapResult.put("imageName", imageName);
      toMapResult.put("imageDescription", imageDescription);
      toMapResult.put(
          "lineItemAction", (lineItemAction == null) ? null : lineItemAction.index);
      toMapResult.put("itemIndex", itemIndex);
      return toMapResult;
    }

    @NonNull
    public static FormShowMessageRequest fromMap(@NonNull Map<String, Object> map) {
      FormShowMessageRequest pigeonResult = new FormShowMessageRequest();
      Object title = map.get("title");
      pigeonResult.setTitle((String) title);
      Object displayMessage1 = map.get("displayMessage1");
      pigeonResult.setDisplayMessage1((String) displayMessage1);
      Object displayMessage2 = map.get("displayMessage2");
      pigeonResult.setDisplayMessage2((String) displayMessage2);
      Object textPushedMode = map.get("textPushedMode");
      pigeonResult.setTextPushedMode(
          textPushedMode == null ? null : FormTextPushedMode.values()[(int) textPushedMode]);
      Object taxLine = map.get("taxLine");
      pigeonResult.setTaxLine((String) taxLine);
      Object totalLine = map.get("totalLine");
      pigeonResult.setTotalLine((String) totalLine);
      Object imageName = map.get("imageName");
      pigeonResult.setImageName((String) imageName);
      Object imageDescription = map.get("imageDescription");
      pigeonResult.setImageDescription((String) imageDescription);
      Object lineItemAction = map.get("lineItemAction");
      pigeonResult.setLineItemAction(
          lineItemAction == null ? null : FormLineItemAction.values()[(int) lineItemAction]);
      Object itemIndex = map.get("itemIndex");
      pigeonResult.setItemIndex((String) itemIndex);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormShowDialogRequest {
    /**
     * Holds up to four FormSdButton entries plus a title, a timeout kept as a String, and a
     * continuous-screen choice. Nothing requires the buttons to be filled in order, so button3 may
     * be set while button1 is null.
     */
    private @Nullable String title;

    public @Nullable String getTitle() {
      return title;
    }

    public void setTitle(@Nullable String setterArg) {
      this.title = setterArg;
    }

    /**
     * Buttons are separate objects held by reference; only toMap turns them into nested maps.
     */
    private @Nullable FormSdButton button1;

    public @Nullable FormSdButton getButton1() {
      return button1;
    }

    public void setButton1(@Nullable FormSdButton setterArg) {
      this.button1 = setterArg;
    }

    private @Nullable FormSdButton button2;

    public @Nullable FormSdButton getButton2() {
      return button2;
    }

    public void setButton2(@Nullable FormSdButton setterArg) {
      this.button2 = setterArg;
    }

    private @Nullable FormSdButton button3;

    public @Nullable FormSdButton getButton3() {
      return button3;
    }

    public void setButton3(@Nullable FormSdButton setterArg) {
      this.button3 = setterArg;
    }

    private @Nullable FormSdButton button4;

    public @Nullable FormSdButton getButton4() {
      return button4;
    }

    public void setButton4(@Nullable FormSdButton setterArg) {
      this.button4 = setterArg;
    }

    private @Nullable String timeout;

    public @Nullable String getTimeout() {
      return timeout;
    }

    public void setTimeout(@Nullable String setterArg) {
      this.timeout = setterArg;
    }

    private @Nullable FormContinuousScreen continuousScreen;

    public @Nullable FormContinuousScreen getContinuousScreen() {
      return continuousScreen;
    }

    public void setContinuousScreen(@Nullable FormContinuousScreen setterArg) {
      this.continuousScreen = setterArg;
    }

    /**
     * Buttons passed to the builder are stored by reference and shared with the built request, so
     * changing a FormSdButton's name afterwards changes every request built with it.
     */
    public static final class Builder {

      private @Nullable String title;

      public @NonNull Builder setTitle(@Nullable String setterArg) {
        this.title = setterArg;
        return this;
      }

      private @Nullable FormSdButton button1;

      public @NonNull Builder setButton1(@Nullable FormSdButton setterArg) {
        this.button1 = setterArg;
        return this;
      }

      private @Nullable FormSdButton button2;

      public @NonNull Builder setButton2(@Nullable FormSdButton setterArg) {
        this.button2 = setterArg;
        return this;
      }

      private @Nullable FormSdButton button3;

      public @NonNull Builder setButton3(@Nullable FormSdButton setterArg) {
        this.button3 = setterArg;
        return this;
      }

      private @Nullable FormSdButton button4;

      public @NonNull Builder setButton4(@Nullable FormSdButton setterArg) {
        this.button4 = setterArg;
        return this;
      }

      private @Nullable String timeout;

      public @NonNull Builder setTimeout(@Nullable String setterArg) {
        this.timeout = setterArg;
        return this;
      }

      private @Nullable FormContinuousScreen continuousScreen;

      public @NonNull Builder setContinuousScreen(@Nullable FormContinuousScreen setterArg) {
        this.continuousScreen = setterArg;
        return this;
      }

      public @NonNull FormShowDialogRequest build() {
        FormShowDialogRequest pigeonReturn = new FormShowDialogRequest();
        pigeonReturn.setTitle(title);
        pigeonReturn.setButton1(button1);
        pigeonReturn.setButton2(button2);
        pigeonReturn.setButton3(button3);
        pigeonReturn.setButton4(button4);
        pigeonReturn.setTimeout(timeout);
        pigeonReturn.setContinuousScreen(continuousScreen);
        return pigeonReturn;
      }
    }

    /**
     * Each non-null button is expanded through FormSdButton.toMap into a nested map with a single
     * name entry. A null button becomes a null value under its key rather than being left out.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("title", title);
      toMapResult.put("button1", (button1 == null) ? null : button1.toMap());
      toMapResult.put("button2", (button2 == null) ? null : button2.toMap());
      toMapResult.put("button3", (button3 == null) ? null : button3.toMap());
      toMapResult.put("button4", (button4 == null) ? null : button4.toMap());
      toMapResult.put("timeout", timeout);
      toMapResult.put(
          "continuousScreen",
          (continuousScreen == null) ? null : continuousScreen.index);
      return toMapResult;
    }

    @NonNull
    public static FormShowDialogRequest fromMap(@NonNull Map<String, Object> map) {
      FormShowDialogRequest pigeonResult = new FormShowDialogRequest();
      Object title = map.get("title");
      pigeonResult.setTitle((String) title);
      Object button1 = map.get("button1");
      pigeonResult.setButton1(
          (button1 == null)
              ? null
              : FormSdButton.fromMap((Map<String, Object>) button1));
      Object button2 = map.get("button2");
      pigeonResult.setButton2(
          (button2 == null)
              ? null
              : FormSdButton.fromMap((Map<String, Object>) button2));
      Object button3 = map.get("button3");
      pigeonResult.setButton3(
          (button3 == null)
              ? null
              : FormSdButton.fromMap((Map<String, Object>) button3));
      Object button4 = map.get("button4");
      pigeonResult.setButton4(
          (button4 == null)
              ? null
              : FormSdButton.fromMap((Map<String, Object>) button4));
      // timeout is read as a String, so a value such as 30 must arrive as the text "30" or the
      // cast fails.
      Object timeout = map.get("timeout");
      pigeonResult.setTimeout((String) timeout);
      // continuousScreen 2 decodes to NOT_GO_TO_IDLE_SCREEN, and 3 or above is out of range for
      // values().
      Object continuousScreen = map.get("continuousScreen");
      pigeonResult.setContinuousScreen(
          continuousScreen == null
              ? null
              : FormContinuousScreen.values()[(int) continuousScreen]);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormShowDialogFormRequest {

    /**
     * Holds up to four labels, each paired with a FormLabelProperty, plus one button type, a
     * String timeout and a continuous-screen choice. labelN and labelNProperty are independent
     * fields, so nothing ties a property to a non-null label.
     */
    private @Nullable String title;

    public @Nullable String getTitle() {
      return title;
    }

    public void setTitle(@Nullable String setterArg) {
      this.title = setterArg;
    }

    private @Nullable String label1;

    public @Nullable String getLabel1() {
      return label1;
    }

    public void setLabel1(@Nullable String setterArg) {
      this.label1 = setterArg;
    }

    private @Nullable FormLabelProperty label1Property;

    public @Nullable FormLabelProperty getLabel1Property() {
      return label1Property;
    }

    public void setLabel1Property(@Nullable FormLabelProperty setterArg) {
      this.label1Property = setterArg;
    }

    private @Nullable String label2;

    public @Nullable String getLabel2() {
      return label2;
    }

    public void setLabel2(@Nullable String setterArg) {
      this.label2 = setterArg;
    }

    private @Nullable FormLabelProperty label2Property;

    public @Nullable FormLabelProperty getLabel2Property() {
      return label2Property;
    }

    public void setLabel2Property(@Nullable FormLabelProperty setterArg) {
      this.label2Property = setterArg;
    }

    private @Nullable String label3;

    public @Nullable String getLabel3() {
      return label3;
    }

    public void setLabel3(@Nullable String setterArg) {
      this.label3 = setterArg;
    }

    private @Nullable FormLabelProperty label3Property;

    public @Nullable FormLabelProperty getLabel3Property() {
      return label3Property;
    }

    public void setLabel3Property(@Nullable FormLabelProperty setterArg) {
      this.label3Property = setterArg;
    }

    private @Nullable String label4;

    public @Nullable String getLabel4() {
      return label4;
    }

    public void setLabel4(@Nullable String setterArg) {
      this.label4 = setterArg;
    }

    private @Nullable FormLabelProperty label4Property;

    public @Nullable FormLabelProperty getLabel4Property() {
      return label4Property;
    }

    public void setLabel4Property(@Nullable FormLabelProperty setterArg) {
      this.label4Property = setterArg;
    }

    /**
     * A single FormButtonType applies to the whole form rather than to each label.
     */
    private @Nullable FormButtonType buttonType;

    public @Nullable FormButtonType getButtonType() {
      return buttonType;
    }

    public void setButtonType(@Nullable FormButtonType setterArg) {
      this.buttonType = setterArg;
    }

    private @Nullable String timeout;

    public @Nullable String getTimeout() {
      return timeout;
    }

    public void setTimeout(@Nullable String setterArg) {
      this.timeout = setterArg;
    }

    private @Nullable FormContinuousScreen continuousScreen;

    public @Nullable FormContinuousScreen getContinuousScreen() {
      return continuousScreen;
    }

    public void setContinuousScreen(@Nullable FormContinuousScreen setterArg) {
      this.continuousScreen = setterArg;
    }

    /**
     * build copies all twelve values; none is required, and their order here matches the field
     * order of the outer class.
     */
    public static final class Builder {
      private @Nullable String title;

      public @NonNull Builder setTitle(@Nullable String setterArg) {
        this.title = setterArg;
        return this;
      }

      private @Nullable String label1;

      public @NonNull Builder setLabel1(@Nullable String setterArg) {
        this.label1 = setterArg;
        return this;
      }

      private @Nullable FormLabelProperty label1Property;

      public @NonNull Builder setLabel1Property(@Nullable FormLabelProperty setterArg) {
        this.label1Property = setterArg;
        return this;
      }

      private @Nullable String label2;

      public @NonNull Builder setLabel2(@Nullable String setterArg) {
        this.label2 = setterArg;
        return this;
      }

      private @Nullable FormLabelProperty label2Property;

      public @NonNull Builder setLabel2Property(@Nullable FormLabelProperty setterArg) {
        this.label2Property = setterArg;
        return this;
      }

      private @Nullable String label3;

      public @NonNull Builder setLabel3(@Nullable String setterArg) {
        this.label3 = setterArg;
        return this;
      }

      private @Nullable FormLabelProperty label3Property;

      public @NonNull Builder setLabel3Property(@Nullable FormLabelProperty setterArg) {
        this.label3Property = setterArg;
        return this;
      }

      private @Nullable String label4;

      public @NonNull Builder setLabel4(@Nullable String setterArg) {
        this.label4 = setterArg;
        return this;
      }

      private @Nullable FormLabelProperty label4Property;

      public @NonNull Builder setLabel4Property(@Nullable FormLabelProperty setterArg) {
        this.label4Property = setterArg;
        return this;
      }

      private @Nullable FormButtonType buttonType;

      public @NonNull Builder setButtonType(@Nullable FormButtonType setterArg) {
        this.buttonType = setterArg;
        return this;
      }

      private @Nullable String timeout;

      public @NonNull Builder setTimeout(@Nullable String setterArg) {
        this.timeout = setterArg;
        return this;
      }

      private @Nullable FormContinuousScreen continuousScreen;

      public @NonNull Builder setContinuousScreen(@Nullable FormContinuousScreen setterArg) {
        this.continuousScreen = setterArg;
        return this;
      }

      public @NonNull FormShowDialogFormRequest build() {
        FormShowDialogFormRequest pigeonReturn = new FormShowDialogFormRequest();
        pigeonReturn.setTitle(title);
        pigeonReturn.setLabel1(label1);
        pigeonReturn.setLabel1Property(label1Property);
        pigeonReturn.setLabel2(label2);
        pigeonReturn.setLabel2Property(label2Property);
        pigeonReturn.setLabel3(label3);
        pigeonReturn.setLabel3Property(label3Property);
        pigeonReturn.setLabel4(label4);
        pigeonReturn.setLabel4Property(label4Property);
        pigeonReturn.setButtonType(buttonType);
        pigeonReturn.setTimeout(timeout);
        pigeonReturn.setContinuousScreen(continuousScreen);
        return pigeonReturn;
      }
    }

    /**
     * Writes the four label and property pairs in order. Each property becomes 0, 1, 2 or null,
     * e.g. CHECKED becomes 2, while the labels stay Strings.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("title", title);
      toMapResult.put("label1", label1);
      toMapResult.put(
          "label1Property", (label1Property == null) ? null : label1Property.index);
      toMapResult.put("label2", label2);
      toMapResult.put(
          "label2Property", (label2Property == null) ? null : label2Property.index);
      toMapResult.put("label3", label3);
      toMapResult.put(
          "label3Property", (label3Property == null) ? null : label3Property.index);
      toMapResult.put("label4", label4);
      toMapResult.put(
          "label4Property", (label4Property == null) ? null : label4Property.index);
      toMapResult.put("buttonType", (buttonType == null) ? null : buttonType.index);
      toMapResult.put("timeout", timeout);
      toMapResult.put(
          "continuousScreen",
          (continuousScreen == null) ? null : continuousScreen.index);
      return toMapResult;
    }

    @NonNull
    public static FormShowDialogFormRequest fromMap(@NonNull Map<String, Object> map) {
      FormShowDialogFormRequest pigeonResult = new FormShowDialogFormRequest();
      Object title = map.get("title");
      pigeonResult.setTitle((String) title);
      Object label1 = map.get("label1");
      pigeonResult.setLabel1((String) label1);
      Object label1Property = map.get("label1Property");
      pigeonResult.setLabel1Property(
          label1Property == null ? null : FormLabelProperty.values()[(int) label1Property]);
      Object label2 = map.get("label2");
      pigeonResult.setLabel2((String) label2);
      Object label2Property = map.get("label2Property");
      pigeonResult.setLabel2Property(
          label2Property == null ? null : FormLabelProperty.values()[(int) label2Property]);
      Object label3 = map.get("label3");
      pigeonResult.setLabel3((String) label3);
      Object label3Property = map.get("label3Property");
      pigeonResult.setLabel3Property(
          label3Property == null ? null : FormLabelProperty.values()[(int) label3Property]);
      Object label4 = map.get("label4");
      pigeonResult.setLabel4((String) label4);
      Object label4Property = map.get("label4Property");
      pigeonResult.setLabel4Property(
          label4Property == null ? null : FormLabelProperty.values()[(int) label4Property]);
      Object buttonType = map.get("buttonType");
      // buttonType 1 becomes RADIO_BUTTON, 2 becomes CHECK_BOX, and 0 becomes NOT_SET rather than
      // null.
      pigeonResult.setButtonType(
          buttonType == null ? null : FormButtonType.values()[(int) buttonType]);
      Object timeout = map.get("timeout");
      pigeonResult.setTimeout((String) timeout);
      Object continuousScreen = map.get("continuousScreen");
      pigeonResult.setContinuousScreen(
          continuousScreen == null
              ? null
              : FormContinuousScreen.values()[(int) continuousScreen]);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormShowTextBoxRequest {
    /**
     * Holds the text and up to three FormStbButton buttons, key handling, an optional signature
     * box, a barcode, and an input field with length bounds. timeout, minLength and maxLength are
     * stored as Strings, so no range check happens in this class.
     */
    private @Nullable String title;

    public @Nullable String getTitle() {
      return title;
    }

    public void setTitle(@Nullable String setterArg) {
      this.title = setterArg;
    }

    private @Nullable String text;

    public @Nullable String getText() {
      return text;
    }

    public void setText(@Nullable String setterArg) {
      this.text = setterArg;
    }

    private @Nullable FormStbButton button1;

    public @Nullable FormStbButton getButton1() {
      return button1;
    }

    public void setButton1(@Nullable FormStbButton setterArg) {
      this.button1 = setterArg;
    }

    private @Nullable FormStbButton button2;

    public @Nullable FormStbButton getButton2() {
      return button2;
    }

    public void setButton2(@Nullable FormStbButton setterArg) {
      this.button2 = setterArg;
    }

    private @Nullable FormStbButton button3;

    public @Nullable FormStbButton getButton3() {
      return button3;
    }

    public void setButton3(@Nullable FormStbButton setterArg) {
      this.button3 = setterArg;
    }

    private @Nullable String timeout;

    public @Nullable String getTimeout() {
      return timeout;
    }

    public void setTimeout(@Nullable String setterArg) {
      this.timeout = setterArg;
    }

    private @Nullable FormEnableKeyType enableKeyType;

    public @Nullable FormEnableKeyType getEnableKeyType() {
      return enableKeyType;
    }

    public void setEnableKeyType(@Nullable FormEnableKeyType setterArg) {
      this.enableKeyType = setterArg;
    }

    /**
     * Kept as one free-form String, unlike the typed FormHardKey on each FormStbButton. Its format
     * is neither parsed nor checked here.
     */
    private @Nullable String hardKeyList;

    public @Nullable String getHardKeyList() {
      return hardKeyList;
    }

    public void setHardKeyList(@Nullable String setterArg) {
      this.hardKeyList = setterArg;
    }

    private @Nullable FormSignatureBoxType signatureBox;

    public @Nullable FormSignatureBoxType getSignatureBox() {
      return signatureBox;
    }

    public void setSignatureBox(@Nullable FormSignatureBoxType setterArg) {
      this.signatureBox = setterArg;
    }

    private @Nullable FormContinuousScreen continuousScreen;

    public @Nullable FormContinuousScreen getContinuousScreen() {
      return continuousScreen;
    }

    public void setContinuousScreen(@Nullable FormContinuousScreen setterArg) {
      this.continuousScreen = setterArg;
    }

    private @Nullable FormBarcodeName barcodeName;

    public @Nullable FormBarcodeName getBarcodeName() {
      return barcodeName;
    }

    public void setBarcodeName(@Nullable FormBarcodeName setterArg) {
      this.barcodeName = setterArg;
    }

    private @Nullable String barcodeData;

    public @Nullable String getBarcodeData() {
      return barcodeData;
    }

    public void setBarcodeData(@Nullable String setterArg) {
      this.barcodeData = setterArg;
    }

    private @Nullable String inputTextTitle;

    public @Nullable String getInputTextTitle() {
      return inputTextTitle;
    }

    public void setInputTextTitle(@Nullable String setterArg) {
      this.inputTextTitle = setterArg;
    }

    private @Nullable FormInputTextType inputText;

    public @Nullable FormInputTextType getInputText() {
      return inputText;
    }

    public void setInputText(@Nullable FormInputTextType setterArg) {
      this.inputText = setterArg;
    }

    private @Nullable FormInputType inputType;

    public @Nullable FormInputType getInputType() {
      return inputType;
    }

    public void setInputType(@Nullable FormInputType setterArg) {
      this.inputType = setterArg;
    }

    /**
     * Nothing compares minLength with maxLength. A request with minLength "8" and maxLength "4"
     * builds and serialises unchanged.
     */
    private @Nullable String minLength;

    public @Nullable String getMinLength() {
      return minLength;
    }

    public void setMinLength(@Nullable String setterArg) {
      this.minLength = setterArg;
    }

    private @Nullable String maxLength;

    public @Nullable String getMaxLength() {
      return maxLength;
    }

    public void setMaxLength(@Nullable String setterArg) {
      this.maxLength = setterArg;
    }

    /**
     * build copies all seventeen values through the setters, including the three button
     * references, which stay shared with the builder.
     */
    public static final class Builder {

      private @Nullable String title;

      public @NonNull Builder setTitle(@Nullable String setterArg) {
        this.title = setterArg;
        return this;
      }

      private @Nullable String text;

      public @NonNull Builder setText(@Nullable String setterArg) {
        this.text = setterArg;
        return this;
      }

      private @Nullable FormStbButton button1;

      public @NonNull Builder setButton1(@Nullable FormStbButton setterArg) {
        this.button1 = setterArg;
        return this;
      }

      private @Nullable FormStbButton button2;

      public @NonNull Builder setButton2(@Nullable FormStbButton setterArg) {
        this.button2 = setterArg;
        return this;
      }

      private @Nullable FormStbButton button3;

      public @NonNull Builder setButton3(@Nullable FormStbButton setterArg) {
        this.button3 = setterArg;
        return this;
      }

      private @Nullable String timeout;

      public @NonNull Builder setTimeout(@Nullable String setterArg) {
        this.timeout = setterArg;
        return this;
      }

      private @Nullable FormEnableKeyType enableKeyType;

      public @NonNull Builder setEnableKeyType(@Nullable FormEnableKeyType setterArg) {
        this.enableKeyType = setterArg;
        return this;
      }

      private @Nullable String hardKeyList;

      public @NonNull Builder setHardKeyList(@Nullable String setterArg) {
        this.hardKeyList = setterArg;
        return this;
      }

      private @Nullable FormSignatureBoxType signatureBox;

      public @NonNull Builder setSignatureBox(@Nullable FormSignatureBoxType setterArg) {
        this.signatureBox = setterArg;
        return this;
      }

      private @Nullable FormContinuousScreen continuousScreen;

      public @NonNull Builder setContinuousScreen(@Nullable FormContinuousScreen setterArg) {
        this.continuousScreen = setterArg;
        return this;
      }

      private @Nullable FormBarcodeName barcodeName;

      public @NonNull Builder setBarcodeName(@Nullable FormBarcodeName setterArg) {
        this.barcodeName = setterArg;
        return this;
      }

      private @Nullable String barcodeData;

      public @NonNull Builder setBarcodeData(@Nullable String setterArg) {
        this.barcodeData = setterArg;
        return this;
      }

      private @Nullable String inputTextTitle;

      public @NonNull Builder setInputTextTitle(@Nullable String setterArg) {
        this.inputTextTitle = setterArg;
        return this;
      }

      private @Nullable FormInputTextType inputText;

      public @NonNull Builder setInputText(@Nullable FormInputTextType setterArg) {
        this.inputText = setterArg;
        return this;
      }

      private @Nullable FormInputType inputType;

      public @NonNull Builder setInputType(@Nullable FormInputType setterArg) {
        this.inputType = setterArg;
        return this;
      }

      private @Nullable String minLength;

      public @NonNull Builder setMinLength(@Nullable String setterArg) {
        this.minLength = setterArg;
        return this;
      }

      private @Nullable String maxLength;

      public @NonNull Builder setMaxLength(@Nullable String setterArg) {
        this.maxLength = setterArg;
        return this;
      }

      public @NonNull FormShowTextBoxRequest build() {
        FormShowTextBoxRequest pigeonReturn = new FormShowTextBoxRequest();
        pigeonReturn.setTitle(title);
        pigeonReturn.setText(text);
        pigeonReturn.setButton1(button1);
        pigeonReturn.setButton2(button2);
        pigeonReturn.setButton3(button3);
        pigeonReturn.setTimeout(timeout);
        pigeonReturn.setEnableKeyType(enableKeyType);
        pigeonReturn.setHardKeyList(hardKeyList);
        pigeonReturn.setSignatureBox(signatureBox);
        pigeonReturn.setContinuousScreen(continuousScreen);
        pigeonReturn.setBarcodeName(barcodeName);
        pigeonReturn.setBarcodeData(barcodeData);
        pigeonReturn.setInputTextTitle(inputTextTitle);
        pigeonReturn.setInputText(inputText);
        pigeonReturn.setInputType(inputType);
        pigeonReturn.setMinLength(minLength);
        pigeonReturn.setMaxLength(maxLength);
        return pigeonReturn;
      }
    }

    /**
     * Six enum fields are written as ints, and the buttons become nested maps through
     * FormStbButton.toMap, which in turn writes each hard key as its index.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("title", title);
      toMapResult.put("text", text);
      // A button's own FormHardKey becomes an int inside the nested map, e.g. CANCEL becomes 12
      // under that button's hardKey key.
      toMapResult.put("button1", (button1 == null) ? null : button1.toMap());
      toMapResult.put("button2", (button2 == null) ? null : button2.toMap());
      toMapResult.put("button3", (button3 == null) ? null : button3.toMap());
      toMapResult.put("timeout", timeout);
      toMapResult.put(
          "enableKeyType", (enableKeyType == null) ? null : enableKeyType.index);
      toMapResult.put("hardKeyList", hardKeyList);
      toMapResult.put(
          "signatureBox", (signatureBox == null) ? null : signatureBox.index);
      toMapResult.put(
          "continuousScreen",
          (continuousScreen == null) ? null : continuousScreen.index);
      toMapResult.put(
          "barcodeName", (barcodeName == null) ? null : barcodeName.index);
      toMapResult.put("barcodeData", barcodeData);
      toMapResult.put("inputTextTitle", inputTextTitle);
      toMapResult.put("inputText", (inputText == null) ? null : inputText.index);
      toMapResult.put("inputType", (inputType == null) ? null : inputType.index);
      toMapResult.put("minLength", minLength);
      toMapResult.put("maxLength", maxLength);
      return toMapResult;
    }

    @NonNull
    public static FormShowTextBoxRequest fromMap(@NonNull Map<String, Object> map) {
      FormShowTextBoxRequest pigeonResult = new FormShowTextBoxRequest();
      Object title = map.get("title");
      pigeonResult.setTitle((String) title);
      Object text = map.get("text");
      pigeonResult.setText((String) text);
      Object button1 = map.get("button1");
      pigeonResult.setButton1(
          (button1 == null)
              ? null
              : FormStbButton.fromMap((Map<String, Object>) button1));
      Object button2 = map.get("button2");
      pigeonResult.setButton2(
          (button2 == null)
              ? null
              : FormStbButton.fromMap((Map<String, Object>) button2));
      Object button3 = map.get("button3");
      pigeonResult.setButton3(
          (button3 == null)
              ? null
              : FormStbButton.fromMap((Map<String, Object>) button3));
      Object timeout = map.get("timeout");
      pigeonResult.setTimeout((String) timeout);
      Object enableKeyType = map.get("enableKeyType");
      pigeonResult.setEnableKeyType(
          enableKeyType == null
              ? null
              : FormEnableKeyType.values()[(int) enableKeyType]);
      Object hardKeyList = map.get("hardKeyList");
      pigeonResult.setHardKeyList((String) hardKeyList);
      Object signatureBox = map.get("signatureBox");
      pigeonResult.setSignatureBox(
          signatureBox == null ? null : FormSignatureBoxType.values()[(int) signatureBox]);
      Object continuousScreen = map.get("continuousScreen");
      pigeonResult.setContinuousScreen(
          continuousScreen == null
              ? null
              : FormContinuousScreen.values()[(int) continuousScreen]);
      Object barcodeName = map.get("barcodeName");
      pigeonResult.setBarcodeName(
          barcodeName == null ? null : FormBarcodeName.values()[(int) barcodeName]);
      Object barcodeData = map.get("barcodeData");
      pigeonResult.setBarcodeData((String) barcodeData);
      Object inputTextTitle = map.get("inputTextTitle");
      pigeonResult.setInputTextTitle((String) inputTextTitle);
      Object inputText = map.get("inputText");
      pigeonResult.setInputText(
          inputText == null ? null : FormInputTextType.values()[(int) inputText]);
      Object inputType = map.get("inputType");
      // Decoded the same way as the other enums; an absent key leaves inputType null rather than
      // NOT_SET.
      pigeonResult.setInputType(inputType == null ? null : FormInputType.values()[(int) inputType]);
      Object minLength = map.get("minLength");
      pigeonResult.setMinLength((String) minLength);
      Object maxLength = map.get("maxLength");
      pigeonResult.setMaxLength((String) maxLength);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormInputTextRequest {
    /**
     * Here title is a FormInputTextPrompt enum rather than free text, so the "title" key carries
     * an Integer for this class but a String in the other request classes. Code reading raw maps
     * has to know which class produced them.
     */
    private @Nullable FormInputTextPrompt title;

    public @Nullable FormInputTextPrompt getTitle() {
      return title;
    }

    public void setTitle(@Nullable FormInputTextPrompt setterArg) {
      this.title = setterArg;
    }

    private @Nullable FormInputType inputType;

    public @Nullable FormInputType getInputType() {
      return inputType;
    }

    public void setInputType(@Nullable FormInputType setterArg) {
      this.inputType = setterArg;
    }

    private @Nullable String minLength;

    public @Nullable String getMinLength() {
      return minLength;
    }

    public void setMinLength(@Nullable String setterArg) {
      this.minLength = setterArg;
    }

    private @Nullable String maxLength;

    public @Nullable String getMaxLength() {
      return maxLength;
    }

    public void setMaxLength(@Nullable String setterArg) {
      this.maxLength = setterArg;
    }

    /**
     * A String passed through untouched; nothing checks it against inputType or the length bounds.
     */
    private @Nullable String defaultValue;

    public @Nullable String getDefaultValue() {
      return defaultValue;
    }

    public void setDefaultValue(@Nullable String setterArg) {
      this.defaultValue = setterArg;
    }

    private @Nullable String timeout;

    public @Nullable String getTimeout() {
      return timeout;
    }

    public void setTimeout(@Nullable String setterArg) {
      this.timeout = setterArg;
    }

    private @Nullable FormContinuousScreen continuousScreen;

    public @Nullable FormContinuousScreen getContinuousScreen() {
      return continuousScreen;
    }

    public void setContinuousScreen(@Nullable FormContinuousScreen setterArg) {
      this.continuousScreen = setterArg;
    }

    /**
     * build copies all seven values; title is the enum prompt, so the builder takes a constant
     * rather than display text.
     */
    public static final class Builder {

      private @Nullable FormInputTextPrompt title;

      public @NonNull Builder setTitle(@Nullable FormInputTextPrompt setterArg) {
        this.title = setterArg;
        return this;
      }

      private @Nullable FormInputType inputType;

      public @NonNull Builder setInputType(@Nullable FormInputType setterArg) {
        this.inputType = setterArg;
        return this;
      }

      private @Nullable String minLength;

      public @NonNull Builder setMinLength(@Nullable String setterArg) {
        this.minLength = setterArg;
        return this;
      }

      private @Nullable String maxLength;

      public @NonNull Builder setMaxLength(@Nullable String setterArg) {
        this.maxLength = setterArg;
        return this;
      }

      private @Nullable String defaultValue;

      public @NonNull Builder setDefaultValue(@Nullable String setterArg) {
        this.defaultValue = setterArg;
        return this;
      }

      private @Nullable String timeout;

      public @NonNull Builder setTimeout(@Nullable String setterArg) {
        this.timeout = setterArg;
        return this;
      }

      private @Nullable FormContinuousScreen continuousScreen;

      public @NonNull Builder setContinuousScreen(@Nullable FormContinuousScreen setterArg) {
        this.continuousScreen = setterArg;
        return this;
      }

      public @NonNull FormInputTextRequest build() {
        FormInputTextRequest pigeonReturn = new FormInputTextRequest();
        pigeonReturn.setTitle(title);
        pigeonReturn.setInputType(inputType);
        pigeonReturn.setMinLength(minLength);
        pigeonReturn.setMaxLength(maxLength);
        pigeonReturn.setDefaultValue(defaultValue);
        pigeonReturn.setTimeout(timeout);
        pigeonReturn.setContinuousScreen(continuousScreen);
        return pigeonReturn;
      }
    }

    /**
     * title becomes its prompt index, e.g. ENTER_AMOUNT is written as 1 and ENTER_PASSWORD as 31.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("title", (title == null) ? null : title.index);
      toMapResult.put("inputType", (inputType == null) ? null : inputType.index);
      toMapResult.put("minLength", minLength);
      toMapResult.put("maxLength", maxLength);
      toMapResult.put("defaultValue", defaultValue);
      toMapResult.put("timeout", timeout);
      toMapResult.put(
          "continuousScreen",
          (continuousScreen == null) ? null : continuousScreen.index);
      return toMapResult;
    }

    @NonNull
    public static FormInputTextRequest fromMap(@NonNull Map<String, Object> map) {
      FormInputTextRequest pigeonResult = new FormInputTextRequest();
      Object title = map.get("title");
      pigeonResult.setTitle(
          title == null ? null : FormInputTextPrompt.values()[(int) title]);
      Object inputType = map.get("inputType");
      pigeonResult.setInputType(
          inputType == null ? null : FormInputType.values()[(int) inputType]);
      Object minLength = map.get("minLength");
      pigeonResult.setMinLength((String) minLength);
      Object maxLength = map.get("maxLength");
      pigeonResult.setMaxLength((String) maxLength);
      Object defaultValue = map.get("defaultValue");
      pigeonResult.setDefaultValue((String) defaultValue);
      Object timeout = map.get("timeout");
      pigeonResult.setTimeout((String) timeout);
      Object continuousScreen = map.get("continuousScreen");
      pigeonResult.setContinuousScreen(
          continuousScreen == null
              ? null
              : FormContinuousScreen.values()[(int) continuousScreen]);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormShowMessageCenterRequest {
    /**
     * Holds a title, two message lines, a String timeout, a pinpad selection and an icon name;
     * unlike the dialog requests it has no continuousScreen field.
     */
    private @Nullable String title;

    public @Nullable String getTitle() {
      return title;
    }

    public void setTitle(@Nullable String setterArg) {
      this.title = setterArg;
    }

    private @Nullable String message1;

    public @Nullable String getMessage1() {
      return message1;
    }

    public void setMessage1(@Nullable String setterArg) {
      this.message1 = setterArg;
    }

    private @Nullable String message2;

    public @Nullable String getMessage2() {
      return message2;
    }

    public void setMessage2(@Nullable String setterArg) {
      this.message2 = setterArg;
    }

    private @Nullable String timeout;

    public @Nullable String getTimeout() {
      return timeout;
    }

    public void setTimeout(@Nullable String setterArg) {
      this.timeout = setterArg;
    }

    private @Nullable FormPinpadType pinpadType;

    public @Nullable FormPinpadType getPinpadType() {
      return pinpadType;
    }

    public void setPinpadType(@Nullable FormPinpadType setterArg) {
      this.pinpadType = setterArg;
    }

    private @Nullable String iconName;

    public @Nullable String getIconName() {
      return iconName;
    }

    public void setIconName(@Nullable String setterArg) {
      this.iconName = setterArg;
    }

    /**
     * build copies the six values; pinpadType is the only one that is not a String.
     */
    public static final class Builder {

      private @Nullable String title;

      public @NonNull Builder setTitle(@Nullable String setterArg) {
        this.title = setterArg;
        return this;
      }

      private @Nullable String message1;

      public @NonNull Builder setMessage1(@Nullable String setterArg) {
        this.message1 = setterArg;
        return this;
      }

      private @Nullable String message2;

      public @NonNull Builder setMessage2(@Nullable String setterArg) {
        this.message2 = setterArg;
        return this;
      }

      private @Nullable String timeout;

      public @NonNull Builder setTimeout(@Nullable String setterArg) {
        this.timeout = setterArg;
        return this;
      }

      private @Nullable FormPinpadType pinpadType;

      public @NonNull Builder setPinpadType(@Nullable FormPinpadType setterArg) {
        this.pinpadType = setterArg;
        return this;
      }

      private @Nullable String iconName;

      public @NonNull Builder setIconName(@Nullable String setterArg) {
        this.iconName = setterArg;
        return this;
      }

      public @NonNull FormShowMessageCenterRequest build() {
        FormShowMessageCenterRequest pigeonReturn = new FormShowMessageCenterRequest();
        pigeonReturn.setTitle(title);
        pigeonReturn.setMessage1(message1);
        pigeonReturn.setMessage2(message2);
        pigeonReturn.setTimeout(timeout);
        pigeonReturn.setPinpadType(pinpadType);
        pigeonReturn.setIconName(iconName);
        return pigeonReturn;
      }
    }

    /**
     * pinpadType is the only enum here and becomes an int from 0 to 4, or null.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("title", title);
      toMapResult.put("message1", message1);
      toMapResult.put("message2", message2);
      toMapResult.put("timeout", timeout);
      toMapResult.put("pinpadType", (pinpadType == null) ? null : pinpadType.index);
      toMapResult.put("iconName", iconName);
      return toMapResult;
    }

    @NonNull
    public static FormShowMessageCenterRequest fromMap(@NonNull Map<String, Object> map) {
      FormShowMessageCenterRequest pigeonResult = new FormShowMessageCenterRequest();
      Object title = map.get("title");
      pigeonResult.setTitle((String) title);
      Object message1 = map.get("message1");
      pigeonResult.setMessage1((String) message1);
      Object message2 = map.get("message2");
      pigeonResult.setMessage2((String) message2);
      Object timeout = map.get("timeout");
      pigeonResult.setTimeout((String) timeout);
      Object pinpadType = map.get("pinpadType");
      pigeonResult.setPinpadType(
          pinpadType == null ? null : FormPinpadType.values()[(int) pinpadType]);
      Object iconName = map.get("iconName");
      pigeonResult.setIconName((String) iconName);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormRemoveCardRequest {
    /**
     * Holds two message lines plus continuousScreen and pinpadType, with no title or timeout.
     */
    private @Nullable String message1;

    public @Nullable String getMessage1() {
      return message1;
    }

    public void setMessage1(@Nullable String setterArg) {
      this.message1 = setterArg;
    }

    private @Nullable String message2;

    public @Nullable String getMessage2() {
      return message2;
    }

    public void setMessage2(@Nullable String setterArg) {
      this.message2 = setterArg;
    }

    private @Nullable FormContinuousScreen continuousScreen;

    public @Nullable FormContinuousScreen getContinuousScreen() {
      return continuousScreen;
    }

    public void setContinuousScreen(@Nullable FormContinuousScreen setterArg) {
      this.continuousScreen = setterArg;
    }

    private @Nullable FormPinpadType pinpadType;

    public @Nullable FormPinpadType getPinpadType() {
      return pinpadType;
    }

    public void setPinpadType(@Nullable FormPinpadType setterArg) {
      this.pinpadType = setterArg;
    }

    /**
     * build copies the four values; both enum fields default to null, not NOT_SET, when never set.
     */
    public static final class Builder {

      private @Nullable String message1;

      public @NonNull Builder setMessage1(@Nullable String setterArg) {
        this.message1 = setterArg;
        return this;
      }

      private @Nullable String message2;

      public @NonNull Builder setMessage2(@Nullable String setterArg) {
        this.message2 = setterArg;
        return this;
      }

      private @Nullable FormContinuousScreen continuousScreen;

      public @NonNull Builder setContinuousScreen(@Nullable FormContinuousScreen setterArg) {
        this.continuousScreen = setterArg;
        return this;
      }

      private @Nullable FormPinpadType pinpadType;

      public @NonNull Builder setPinpadType(@Nullable FormPinpadType setterArg) {
        this.pinpadType = setterArg;
        return this;
      }

      public @NonNull FormRemoveCardRequest build() {
        FormRemoveCardRequest pigeonReturn = new FormRemoveCardRequest();
        pigeonReturn.setMessage1(message1);
        pigeonReturn.setMessage2(message2);
        pigeonReturn.setContinuousScreen(continuousScreen);
        pigeonReturn.setPinpadType(pinpadType);
        return pigeonReturn;
      }
    }

    /**
     * Two of the four entries are enum indices and the other two are Strings or null.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("message1", message1);
      toMapResult.put("message2", message2);
      toMapResult.put(
          "continuousScreen",
          (continuousScreen == null) ? null : continuousScreen.index);
      toMapResult.put("pinpadType", (pinpadType == null) ? null : pinpadType.index);
      return toMapResult;
    }

    @NonNull
    public static FormRemoveCardRequest fromMap(@NonNull Map<String, Object> map) {
      FormRemoveCardRequest pigeonResult = new FormRemoveCardRequest();
      Object message1 = map.get("message1");
      pigeonResult.setMessage1((String) message1);
      Object message2 = map.get("message2");
      pigeonResult.setMessage2((String) message2);
      Object continuousScreen = map.get("continuousScreen");
      pigeonResult.setContinuousScreen(
          continuousScreen == null
              ? null
              : FormContinuousScreen.values()[(int) continuousScreen]);
      Object pinpadType = map.get("pinpadType");
      pigeonResult.setPinpadType(
          pinpadType == null ? null : FormPinpadType.values()[(int) pinpadType]);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormItemDetail {
    /**
     * One line item for FormShowItemRequest.itemDetails. price, unitPrice, tax and quantity are
     * Strings, so no arithmetic or consistency check, such as price against unitPrice times
     * quantity, happens here.
     */
    private @Nullable String productName;

    public @Nullable String getProductName() {
      return productName;
    }

    public void setProductName(@Nullable String setterArg) {
      this.productName = setterArg;
    }

    private @Nullable String pluCode;

    public @Nullable String getPluCode() {
      return pluCode;
    }

    public void setPluCode(@Nullable String setterArg) {
      this.pluCode = setterArg;
    }

    private @Nullable String price;

    public @Nullable String getPrice() {
      return price;
    }

    public void setPrice(@Nullable String setterArg) {
      this.price = setterArg;
    }

    /**
     * The only enum field in an item; it is written as 0 to 3.
     */
    private @Nullable FormItemDetailUnit unit;

    public @Nullable FormItemDetailUnit getUnit() {
      return unit;
    }

    public void setUnit(@Nullable FormItemDetailUnit setterArg) {
      this.unit = setterArg;
    }

    private @Nullable String unitPrice;

    public @Nullable String getUnitPrice() {
      return unitPrice;
    }

    public void setUnitPrice(@Nullable String setterArg) {
      this.unitPrice = setterArg;
    }

    private @Nullable String tax;

    public @Nullable String getTax() {
      return tax;
    }

    public void setTax(@Nullable String setterArg) {
      this.tax = setterArg;
    }

    private @Nullable String quantity;

    public @Nullable String getQuantity() {
      return quantity;
    }

    public void setQuantity(@Nullable String setterArg) {
      this.quantity = setterArg;
    }

    private @Nullable String productImageName;

    public @Nullable String getProductImageName() {
      return productImageName;
    }

    public void setProductImageName(@Nullable String setterArg) {
      this.productImageName = setterArg;
    }

    private @Nullable String productImageDescription;

    public @Nullable String getProductImageDescription() {
      return productImageDescription;
    }

    public void setProductImageDescription(@Nullable String setterArg) {
      this.productImageDescription = setterArg;
    }

    /**
     * build copies the nine values; the item is independent of any request until it is placed in a
     * list.
     */
    public static final class Builder {

      private @Nullable String productName;

      public @NonNull Builder setProductName(@Nullable String setterArg) {
        this.productName = setterArg;
        return this;
      }

      private @Nullable String pluCode;

      public @NonNull Builder setPluCode(@Nullable String setterArg) {
        this.pluCode = setterArg;
        return this;
      }

      private @Nullable String price;

      public @NonNull Builder setPrice(@Nullable String setterArg) {
        this.price = setterArg;
        return this;
      }

      private @Nullable FormItemDetailUnit unit;

      public @NonNull Builder setUnit(@Nullable FormItemDetailUnit setterArg) {
        this.unit = setterArg;
        return this;
      }

      private @Nullable String unitPrice;

      public @NonNull Builder setUnitPrice(@Nullable String setterArg) {
        this.unitPrice = setterArg;
        return this;
      }

      private @Nullable String tax;

      public @NonNull Builder setTax(@Nullable String setterArg) {
        this.tax = setterArg;
        return this;
      }

      private @Nullable String quantity;

      public @NonNull Builder setQuantity(@Nullable String setterArg) {
        this.quantity = setterArg;
        return this;
      }

      private @Nullable String productImageName;

      public @NonNull Builder setProductImageName(@Nullable String setterArg) {
        this.productImageName = setterArg;
        return this;
      }

      private @Nullable String productImageDescription;

      public @NonNull Builder setProductImageDescription(@Nullable String setterArg) {
        this.productImageDescription = setterArg;
        return this;
      }

      public @NonNull FormItemDetail build() {
        FormItemDetail pigeonReturn = new FormItemDetail();
        pigeonReturn.setProductName(productName);
        pigeonReturn.setPluCode(pluCode);
        pigeonReturn.setPrice(price);
        pigeonReturn.setUnit(unit);
        pigeonReturn.setUnitPrice(unitPrice);
        pigeonReturn.setTax(tax);
        pigeonReturn.setQuantity(quantity);
        pigeonReturn.setProductImageName(productImageName);
        pigeonReturn.setProductImageDescription(productImageDescription);
        return pigeonReturn;
      }
    }

    /**
     * Turns one item into a map with nine entries. FormShowItemRequest.toMap does not call this
     * for its list, so a caller that needs map elements must convert each item itself.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("productName", productName);
      toMapResult.put("pluCode", pluCode);
      toMapResult.put("price", price);
      toMapResult.put("unit", (unit == null) ? null : unit.index);
      toMapResult.put("unitPrice", unitPrice);
      toMapResult.put("tax", tax);
      toMapResult.put("quantity", quantity);
      toMapResult.put("productImageName", productImageName);
      toMapResult.put("productImageDescription", productImageDescription);
      return toMapResult;
    }

    @NonNull
    public static FormItemDetail fromMap(@NonNull Map<String, Object> map) {
      FormItemDetail pigeonResult = new FormItemDetail();
      Object productName = map.get("productName");
      pigeonResult.setProductName((String) productName);
      Object pluCode = map.get("pluCode");
      pigeonResult.setPluCode((String) pluCode);
      Object price = map.get("price");
      pigeonResult.setPrice((String) price);
      Object unit = map.get("unit");
      pigeonResult.setUnit(unit == null ? null : FormItemDetailUnit.values()[(int) unit]);
      Object unitPrice = map.get("unitPrice");
      pigeonResult.setUnitPrice((String) unitPrice);
      Object tax = map.get("tax");
      pigeonResult.setTax((String) tax);
      Object quantity = map.get("quantity");
      pigeonResult.setQuantity((String) quantity);
      Object productImageName = map.get("productImageName");
      pigeonResult.setProductImageName((String) productImageName);
      Object productImageDescription = map.get("productImageDescription");
      pigeonResult.setProductImageDescription((String) productImageDescription);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormShowDialogFormResponse {
    /**
     * Result of a dialog form: a response code and message as Strings, plus labelSelected, which
     * is also a String rather than an index or a FormLabelProperty.
     */
    private @Nullable String responseCode;

    public @Nullable String getResponseCode() {
      return responseCode;
    }

    public void setResponseCode(@Nullable String setterArg) {
      this.responseCode = setterArg;
    }

    private @Nullable String responseMessage;

    public @Nullable String getResponseMessage() {
      return responseMessage;
    }

    public void setResponseMessage(@Nullable String setterArg) {
      this.responseMessage = setterArg;
    }

    private @Nullable String labelSelected;

    public @Nullable String getLabelSelected() {
      return labelSelected;
    }

    public void setLabelSelected(@Nullable String setterArg) {
      this.labelSelected = setterArg;
    }

    /**
     * build copies the three String values.
     */
    public static final class Builder {

      private @Nullable String responseCode;

      public @NonNull Builder setResponseCode(@Nullable String setterArg) {
        this.responseCode = setterArg;
        return this;
      }

      private @Nullable String responseMessage;

      public @NonNull Builder setResponseMessage(@Nullable String setterArg) {
        this.responseMessage = setterArg;
        return this;
      }

      private @Nullable String labelSelected;

      public @NonNull Builder setLabelSelected(@Nullable String setterArg) {
        this.labelSelected = setterArg;
        return this;
      }

      public @NonNull FormShowDialogFormResponse build() {
        FormShowDialogFormResponse pigeonReturn = new FormShowDialogFormResponse();
        pigeonReturn.setResponseCode(responseCode);
        pigeonReturn.setResponseMessage(responseMessage);
        pigeonReturn.setLabelSelected(labelSelected);
        return pigeonReturn;
      }
    }

    /**
     * All three values are Strings, so no conversion is needed; unset values are written as null
     * under their keys.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("responseCode", responseCode);
      toMapResult.put("responseMessage", responseMessage);
      toMapResult.put("labelSelected", labelSelected);
      return toMapResult;
    }

    @NonNull
    public static FormShowDialogFormResponse fromMap(@NonNull Map<String, Object> map) {
      FormShowDialogFormResponse pigeonResult = new FormShowDialogFormResponse();
      Object responseCode = map.get("responseCode");
      pigeonResult.setResponseCode((String) responseCode);
      Object responseMessage = map.get("responseMessage");
      pigeonResult.setResponseMessage((String) responseMessage);
      Object labelSelected = map.get("labelSelected");
      pigeonResult.setLabelSelected((String) labelSelected);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormShowDialogResponse {
    /**
     * Holds the same code and message pair as the other responses, plus buttonNumber, which is a
     * String, so a pressed button comes back as text such as "2" rather than as an int.
     */
    private @Nullable String responseCode;

    public @Nullable String getResponseCode() {
      return responseCode;
    }

    public void setResponseCode(@Nullable String setterArg) {
      this.responseCode = setterArg;
    }

    private @Nullable String responseMessage;

    public @Nullable String getResponseMessage() {
      return responseMessage;
    }

    public void setResponseMessage(@Nullable String setterArg) {
      this.responseMessage = setterArg;
    }

    private @Nullable String buttonNumber;

    public @Nullable String getButtonNumber() {
      return buttonNumber;
    }

    public void setButtonNumber(@Nullable String setterArg) {
      this.buttonNumber = setterArg;
    }

    /**
     * build copies the three String values.
     */
    public static final class Builder {

      private @Nullable String responseCode;

      public @NonNull Builder setResponseCode(@Nullable String setterArg) {
        this.responseCode = setterArg;
        return this;
      }

      private @Nullable String responseMessage;

      public @NonNull Builder setResponseMessage(@Nullable String setterArg) {
        this.responseMessage = setterArg;
        return this;
      }

      private @Nullable String buttonNumber;

      public @NonNull Builder setButtonNumber(@Nullable String setterArg) {
        this.buttonNumber = setterArg;
        return this;
      }

      public @NonNull FormShowDialogResponse build() {
        FormShowDialogResponse pigeonReturn = new FormShowDialogResponse();
        pigeonReturn.setResponseCode(responseCode);
        pigeonReturn.setResponseMessage(responseMessage);
        pigeonReturn.setButtonNumber(buttonNumber);
        return pigeonReturn;
      }
    }

    /**
     * Three String entries, each written even when null.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("responseCode", responseCode);
      toMapResult.put("responseMessage", responseMessage);
      toMapResult.put("buttonNumber", buttonNumber);
      return toMapResult;
    }

    @NonNull
    public static FormShowDialogResponse fromMap(@NonNull Map<String, Object> map) {
      FormShowDialogResponse pigeonResult = new FormShowDialogResponse();
      Object responseCode = map.get("responseCode");
      pigeonResult.setResponseCode((String) responseCode);
      Object responseMessage = map.get("responseMessage");
      pigeonResult.setResponseMessage((String) responseMessage);
      Object buttonNumber = map.get("buttonNumber");
      pigeonResult.setButtonNumber((String) buttonNumber);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormShowTextBoxResponse {
    /**
     * Holds the button pressed, the signature status and data, and any entered text. signatureData
     * is a String handed through unchanged.
     */
    private @Nullable String responseCode;

    public @Nullable String getResponseCode() {
      return responseCode;
    }

    public void setResponseCode(@Nullable String setterArg) {
      this.responseCode = setterArg;
    }

    private @Nullable String responseMessage;

    public @Nullable String getResponseMessage() {
      return responseMessage;
    }

    public void setResponseMessage(@Nullable String setterArg) {
      this.responseMessage = setterArg;
    }

    private @Nullable String buttonNumber;

    public @Nullable String getButtonNumber() {
      return buttonNumber;
    }

    public void setButtonNumber(@Nullable String setterArg) {
      this.buttonNumber = setterArg;
    }

    /**
     * Besides pinpadType on two other responses, this is the only enum field among the response
     * classes.
     */
    private @Nullable FormSignatureStatus signStatus;

    public @Nullable FormSignatureStatus getSignStatus() {
      return signStatus;
    }

    public void setSignStatus(@Nullable FormSignatureStatus setterArg) {
      this.signStatus = setterArg;
    }

    private @Nullable String signatureData;

    public @Nullable String getSignatureData() {
      return signatureData;
    }

    public void setSignatureData(@Nullable String setterArg) {
      this.signatureData = setterArg;
    }

    private @Nullable String text;

    public @Nullable String getText() {
      return text;
    }

    public void setText(@Nullable String setterArg) {
      this.text = setterArg;
    }

    /**
     * build copies the six values.
     */
    public static final class Builder {
      private @Nullable String responseCode;

      public @NonNull Builder setResponseCode(@Nullable String setterArg) {
        this.responseCode = setterArg;
        return this;
      }

      private @Nullable String responseMessage;

      public @NonNull Builder setResponseMessage(@Nullable String setterArg) {
        this.responseMessage = setterArg;
        return this;
      }

      private @Nullable String buttonNumber;

      public @NonNull Builder setButtonNumber(@Nullable String setterArg) {
        this.buttonNumber = setterArg;
        return this;
      }

      private @Nullable FormSignatureStatus signStatus;

      public @NonNull Builder setSignStatus(@Nullable FormSignatureStatus setterArg) {
        this.signStatus = setterArg;
        return this;
      }

      private @Nullable String signatureData;

      public @NonNull Builder setSignatureData(@Nullable String setterArg) {
        this.signatureData = setterArg;
        return this;
      }

      private @Nullable String text;

      public @NonNull Builder setText(@Nullable String setterArg) {
        this.text = setterArg;
        return this;
      }

      public @NonNull FormShowTextBoxResponse build() {
        FormShowTextBoxResponse pigeonReturn = new FormShowTextBoxResponse();
        pigeonReturn.setResponseCode(responseCode);
        pigeonReturn.setResponseMessage(responseMessage);
        pigeonReturn.setButtonNumber(buttonNumber);
        pigeonReturn.setSignStatus(signStatus);
        pigeonReturn.setSignatureData(signatureData);
        pigeonReturn.setText(text);
        return pigeonReturn;
      }
    }

    /**
     * signStatus becomes 0, 1, 2 or null; the other five values are Strings.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("responseCode", responseCode);
      toMapResult.put("responseMessage", responseMessage);
      toMapResult.put("buttonNumber", buttonNumber);
      toMapResult.put("signStatus", (signStatus == null) ? null : signStatus.index);
      toMapResult.put("signatureData", signatureData);
      toMapResult.put("text", text);
      return toMapResult;
    }

    @NonNull
    public static FormShowTextBoxResponse fromMap(@NonNull Map<String, Object> map) {
      FormShowTextBoxResponse pigeonResult = new FormShowTextBoxResponse();
      Object responseCode = map.get("responseCode");
      pigeonResult.setResponseCode((String) responseCode);
      Object responseMessage = map.get("responseMessage");
      pigeonResult.setResponseMessage((String) responseMessage);
      Object buttonNumber = map.get("buttonNumber");
      pigeonResult.setButtonNumber((String) buttonNumber);
      Object signStatus = map.get("signStatus");
      pigeonResult.setSignStatus(
          signStatus == null ? null : FormSignatureStatus.values()[(int) signStatus]);
      Object signatureData = map.get("signatureData");
      pigeonResult.setSignatureData((String) signatureData);
      Object text = map.get("text");
      pigeonResult.setText((String) text);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormInputTextResponse {
    /**
     * Returns the entered value in text. Numeric, date or currency input still arrives as a
     * String, so parsing is left to the caller.
     */
    private @Nullable String responseCode;

    public @Nullable String getResponseCode() {
      return responseCode;
    }

    public void setResponseCode(@Nullable String setterArg) {
      this.responseCode = setterArg;
    }

    private @Nullable String responseMessage;

    public @Nullable String getResponseMessage() {
      return responseMessage;
    }

    public void setResponseMessage(@Nullable String setterArg) {
      this.responseMessage = setterArg;
    }

    private @Nullable String text;

    public @Nullable String getText() {
      return text;
    }

    public void setText(@Nullable String setterArg) {
      this.text = setterArg;
    }

    /**
     * build copies the three String values.
     */
    public static final class Builder {

      private @Nullable String responseCode;

      public @NonNull Builder setResponseCode(@Nullable String setterArg) {
        this.responseCode = setterArg;
        return this;
      }

      private @Nullable String responseMessage;

      public @NonNull Builder setResponseMessage(@Nullable String setterArg) {
        this.responseMessage = setterArg;
        return this;
      }

      private @Nullable String text;

      public @NonNull Builder setText(@Nullable String setterArg) {
        this.text = setterArg;
        return this;
      }

      public @NonNull FormInputTextResponse build() {
        FormInputTextResponse pigeonReturn = new FormInputTextResponse();
        pigeonReturn.setResponseCode(responseCode);
        pigeonReturn.setResponseMessage(responseMessage);
        pigeonReturn.setText(text);
        return pigeonReturn;
      }
    }

    /**
     * Three String entries, each written even when null.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("responseCode", responseCode);
      toMapResult.put("responseMessage", responseMessage);
      toMapResult.put("text", text);
      return toMapResult;
    }

    @NonNull
    public static FormInputTextResponse fromMap(@NonNull Map<String, Object> map) {
      FormInputTextResponse pigeonResult = new FormInputTextResponse();
      Object responseCode = map.get("responseCode");
      pigeonResult.setResponseCode((String) responseCode);
      Object responseMessage = map.get("responseMessage");
      pigeonResult.setResponseMessage((String) responseMessage);
      Object text = map.get("text");
      pigeonResult.setText((String) text);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormClearMessageResponse {
    /**
     * Holds only a code and message, the same shape as FormShowItemResponse and
     * FormShowMessageResponse, but as a separate type, so each request has a response class of its
     * own.
     */
    private @Nullable String responseCode;

    public @Nullable String getResponseCode() {
      return responseCode;
    }

    public void setResponseCode(@Nullable String setterArg) {
      this.responseCode = setterArg;
    }

    private @Nullable String responseMessage;

    public @Nullable String getResponseMessage() {
      return responseMessage;
    }

    public void setResponseMessage(@Nullable String setterArg) {
      this.responseMessage = setterArg;
    }

    /**
     * build copies the two values.
     */
    public static final class Builder {

      private @Nullable String responseCode;

      public @NonNull Builder setResponseCode(@Nullable String setterArg) {
        this.responseCode = setterArg;
        return this;
      }

      private @Nullable String responseMessage;

      public @NonNull Builder setResponseMessage(@Nullable String setterArg) {
        this.responseMessage = setterArg;
        return this;
      }

      public @NonNull FormClearMessageResponse build() {
        FormClearMessageResponse pigeonReturn = new FormClearMessageResponse();
        pigeonReturn.setResponseCode(responseCode);
        pigeonReturn.setResponseMessage(responseMessage);
        return pigeonReturn;
      }
    }

    /**
     * Two String entries, written even when null.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("responseCode", responseCode);
      toMapResult.put("responseMessage", responseMessage);
      return toMapResult;
    }

    @NonNull
    public static FormClearMessageResponse fromMap(@NonNull Map<String, Object> map) {
      FormClearMessageResponse pigeonResult = new FormClearMessageResponse();
      Object responseCode = map.get("responseCode");
      pigeonResult.setResponseCode((String) responseCode);
      Object responseMessage = map.get("responseMessage");
      pigeonResult.setResponseMessage((String) responseMessage);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormShowItemResponse {
    /**
     * Two String fields, code and message, with no enum to decode.
     */
    private @Nullable String responseCode;

    public @Nullable String getResponseCode() {
      return responseCode;
    }

    public void setResponseCode(@Nullable String setterArg) {
      this.responseCode = setterArg;
    }

    private @Nullable String responseMessage;

    public @Nullable String getResponseMessage() {
      return responseMessage;
    }

    public void setResponseMessage(@Nullable String setterArg) {
      this.responseMessage = setterArg;
    }

    /**
     * build copies the two values.
     */
    public static final class Builder {

      private @Nullable String responseCode;

      public @NonNull Builder setResponseCode(@Nullable String setterArg) {
        this.responseCode = setterArg;
        return this;
      }

      private @Nullable String responseMessage;

      public @NonNull Builder setResponseMessage(@Nullable String setterArg) {
        this.responseMessage = setterArg;
        return this;
      }

      public @NonNull FormShowItemResponse build() {
        FormShowItemResponse pigeonReturn = new FormShowItemResponse();
        pigeonReturn.setResponseCode(responseCode);
        pigeonReturn.setResponseMessage(responseMessage);
        return pigeonReturn;
      }
    }

    /**
     * Two String entries, written even when null.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("responseCode", responseCode);
      toMapResult.put("responseMessage", responseMessage);
      return toMapResult;
    }

    @NonNull
    public static FormShowItemResponse fromMap(@NonNull Map<String, Object> map) {
      FormShowItemResponse pigeonResult = new FormShowItemResponse();
      Object responseCode = map.get("responseCode");
      pigeonResult.setResponseCode((String) responseCode);
      Object responseMessage = map.get("responseMessage");
      pigeonResult.setResponseMessage((String) responseMessage);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormShowMessageResponse {
    /**
     * Same code and message pair as the other plain responses.
     */
    private @Nullable String responseCode;

    public @Nullable String getResponseCode() {
      return responseCode;
    }

    public void setResponseCode(@Nullable String setterArg) {
      this.responseCode = setterArg;
    }

    private @Nullable String responseMessage;

    public @Nullable String getResponseMessage() {
      return responseMessage;
    }

    public void setResponseMessage(@Nullable String setterArg) {
      this.responseMessage = setterArg;
    }

    /**
     * build copies the two values.
     */
    public static final class Builder {
      private @Nullable String responseCode;

      public @NonNull Builder setResponseCode(@Nullable String setterArg) {
        this.responseCode = setterArg;
        return this;
      }

      private @Nullable String responseMessage;

      public @NonNull Builder setResponseMessage(@Nullable String setterArg) {
        this.responseMessage = setterArg;
        return this;
      }

      public @NonNull FormShowMessageResponse build() {
        FormShowMessageResponse pigeonReturn = new FormShowMessageResponse();
        pigeonReturn.setResponseCode(responseCode);
        pigeonReturn.setResponseMessage(responseMessage);
        return pigeonReturn;
      }
    }

    /**
     * Two String entries, written even when null.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("responseCode", responseCode);
      toMapResult.put("responseMessage", responseMessage);
      return toMapResult;
    }

    @NonNull
    public static FormShowMessageResponse fromMap(@NonNull Map<String, Object> map) {
      FormShowMessageResponse pigeonResult = new FormShowMessageResponse();
      Object responseCode = map.get("responseCode");
      pigeonResult.setResponseCode((String) responseCode);
      Object responseMessage = map.get("responseMessage");
      pigeonResult.setResponseMessage((String) responseMessage);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormRemoveCardResponse {
    /**
     * Adds pinpadType to the code and message pair, using the same FormPinpadType indices as
     * FormRemoveCardRequest.
     */
    private @Nullable String responseCode;

    public @Nullable String getResponseCode() {
      return responseCode;
    }

    public void setResponseCode(@Nullable String setterArg) {
      this.responseCode = setterArg;
    }

    private @Nullable String responseMessage;

    public @Nullable String getResponseMessage() {
      return responseMessage;
    }

    public void setResponseMessage(@Nullable String setterArg) {
      this.responseMessage = setterArg;
    }

    private @Nullable FormPinpadType pinpadType;

    public @Nullable FormPinpadType getPinpadType() {
      return pinpadType;
    }

    public void setPinpadType(@Nullable FormPinpadType setterArg) {
      this.pinpadType = setterArg;
    }

    /**
     * build copies the three values; pinpadType stays null when never set.
     */
    public static final class Builder {

      private @Nullable String responseCode;

      public @NonNull Builder setResponseCode(@Nullable String setterArg) {
        this.responseCode = setterArg;
        return this;
      }

      private @Nullable String responseMessage;

      public @NonNull Builder setResponseMessage(@Nullable String setterArg) {
        this.responseMessage = setterArg;
        return this;
      }

      private @Nullable FormPinpadType pinpadType;

      public @NonNull Builder setPinpadType(@Nullable FormPinpadType setterArg) {
        this.pinpadType = setterArg;
        return this;
      }

      public @NonNull FormRemoveCardResponse build() {
        FormRemoveCardResponse pigeonReturn = new FormRemoveCardResponse();
        pigeonReturn.setResponseCode(responseCode);
        pigeonReturn.setResponseMessage(responseMessage);
        pigeonReturn.setPinpadType(pinpadType);
        return pigeonReturn;
      }
    }

    /**
     * pinpadType becomes 0 to 4 or null.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("responseCode", responseCode);
      toMapResult.put("responseMessage", responseMessage);
      toMapResult.put("pinpadType", (pinpadType == null) ? null : pinpadType.index);
      return toMapResult;
    }

    @NonNull
    public static FormRemoveCardResponse fromMap(@NonNull Map<String, Object> map) {
      FormRemoveCardResponse pigeonResult = new FormRemoveCardResponse();
      Object responseCode = map.get("responseCode");
      pigeonResult.setResponseCode((String) responseCode);
      Object responseMessage = map.get("responseMessage");
      pigeonResult.setResponseMessage((String) responseMessage);
      Object pinpadType = map.get("pinpadType");
      pigeonResult.setPinpadType(
          pinpadType == null ? null : FormPinpadType.values()[(int) pinpadType]);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormShowMessageCenterResponse {
    /**
     * Holds the same three fields as FormRemoveCardResponse, under a separate type paired with
     * FormShowMessageCenterRequest.
     */
    private @Nullable String responseCode;

    public @Nullable String getResponseCode() {
      return responseCode;
    }

    public void setResponseCode(@Nullable String setterArg) {
      this.responseCode = setterArg;
    }

    private @Nullable String responseMessage;

    public @Nullable String getResponseMessage() {
      return responseMessage;
    }

    public void setResponseMessage(@Nullable String setterArg) {
      this.responseMessage = setterArg;
    }

    private @Nullable FormPinpadType pinpadType;

    public @Nullable FormPinpadType getPinpadType() {
      return pinpadType;
    }

    public void setPinpadType(@Nullable FormPinpadType setterArg) {
      this.pinpadType = setterArg;
    }

    /**
     * build copies the three values.
     */
    public static final class Builder {

      private @Nullable String responseCode;

      public @NonNull Builder setResponseCode(@Nullable String setterArg) {
        this.responseCode = setterArg;
        return this;
      }

      private @Nullable String responseMessage;

      public @NonNull Builder setResponseMessage(@Nullable String setterArg) {
        this.responseMessage = setterArg;
        return this;
      }

      private @Nullable FormPinpadType pinpadType;

      public @NonNull Builder setPinpadType(@Nullable FormPinpadType setterArg) {
        this.pinpadType = setterArg;
        return this;
      }

      public @NonNull FormShowMessageCenterResponse build() {
        FormShowMessageCenterResponse pigeonReturn = new FormShowMessageCenterResponse();
        pigeonReturn.setResponseCode(responseCode);
        pigeonReturn.setResponseMessage(responseMessage);
        pigeonReturn.setPinpadType(pinpadType);
        return pigeonReturn;
      }
    }

    /**
     * pinpadType becomes 0 to 4 or null.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("responseCode", responseCode);
      toMapResult.put("responseMessage", responseMessage);
      toMapResult.put("pinpadType", (pinpadType == null) ? null : pinpadType.index);
      return toMapResult;
    }

    @NonNull
    public static FormShowMessageCenterResponse fromMap(@NonNull Map<String, Object> map) {
      FormShowMessageCenterResponse pigeonResult = new FormShowMessageCenterResponse();
      Object responseCode = map.get("responseCode");
      pigeonResult.setResponseCode((String) responseCode);
      Object responseMessage = map.get("responseMessage");
      pigeonResult.setResponseMessage((String) responseMessage);
      Object pinpadType = map.get("pinpadType");
      pigeonResult.setPinpadType(
          pinpadType == null ? null : FormPinpadType.values()[(int) pinpadType]);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormSdButton {

    /**
     * A dialog button with only a name. It is the type of FormShowDialogRequest's four button
     * fields and travels as a one-entry map.
     */
    private @Nullable String name;

    public @Nullable String getName() {
      return name;
    }

    public void setName(@Nullable String setterArg) {
      this.name = setterArg;
    }

    /**
     * build copies the name into a new button each time.
     */
    public static final class Builder {
      private @Nullable String name;

      public @NonNull Builder setName(@Nullable String setterArg) {
        this.name = setterArg;
        return this;
      }

      public @NonNull FormSdButton build() {
        FormSdButton pigeonReturn = new FormSdButton();
        pigeonReturn.setName(name);
        return pigeonReturn;
      }
    }

    /**
     * Always yields a one-entry map, even for a button with a null name.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("name", name);
      return toMapResult;
    }

    @NonNull
    public static FormSdButton fromMap(@NonNull Map<String, Object> map) {
      FormSdButton pigeonResult = new FormSdButton();
      Object name = map.get("name");
      pigeonResult.setName((String) name);
      return pigeonResult;
    }
  }

  /** Data sent in messages. */
  public static class FormStbButton {
    /**
     * A text-box button with a name, a color String and an optional hard key;
     * FormShowTextBoxRequest nests up to three of these.
     */
    private @Nullable String name;

    public @Nullable String getName() {
      return name;
    }

    public void setName(@Nullable String setterArg) {
      this.name = setterArg;
    }

    /**
     * color is free text; no format is checked here.
     */
    private @Nullable String color;

    public @Nullable String getColor() {
      return color;
    }

    public void setColor(@Nullable String setterArg) {
      this.color = setterArg;
    }

    /**
     * The only typed field of the button, written as 0 to 13 by toMap.
     */
    private @Nullable FormHardKey hardKey;

    public @Nullable FormHardKey getHardKey() {
      return hardKey;
    }

    public void setHardKey(@Nullable FormHardKey setterArg) {
      this.hardKey = setterArg;
    }

    /**
     * build copies the three values; a button with no hardKey keeps null.
     */
    public static final class Builder {

      private @Nullable String name;

      public @NonNull Builder setName(@Nullable String setterArg) {
        this.name = setterArg;
        return this;
      }

      private @Nullable String color;

      public @NonNull Builder setColor(@Nullable String setterArg) {
        this.color = setterArg;
        return this;
      }

      private @Nullable FormHardKey hardKey;

      public @NonNull Builder setHardKey(@Nullable FormHardKey setterArg) {
        this.hardKey = setterArg;
        return this;
      }

      public @NonNull FormStbButton build() {
        FormStbButton pigeonReturn = new FormStbButton();
        pigeonReturn.setName(name);
        pigeonReturn.setColor(color);
        pigeonReturn.setHardKey(hardKey);
        return pigeonReturn;
      }
    }

    /**
     * Three entries, with hardKey written as its index, e.g. OK becomes 13 and KEY0 becomes 1.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("name", name);
      toMapResult.put("color", color);
      toMapResult.put("hardKey", (hardKey == null) ? null : hardKey.index);
      return toMapResult;
    }

    @NonNull
    public static FormStbButton fromMap(@NonNull Map<String, Object> map) {
      FormStbButton pigeonResult = new FormStbButton();
      Object name = map.get("name");
      pigeonResult.setName((String) name);
      Object color = map.get("color");
      pigeonResult.setColor((String) color);
      Object hardKey = map.get("hardKey");
      // hardKey 1 gives KEY0 and 0 gives NOT_SET. A value above 13 throws
      // ArrayIndexOutOfBoundsException, and a null hardKey stays null rather than becoming
      // NOT_SET.
      pigeonResult.setHardKey(hardKey == null ? null : FormHardKey.values()[(int) hardKey]);
      return pigeonResult;
    }
  }
}

/*
 * Builds text printer commands of the form NAME arg,arg\r\n in a byte buffer and sends each one
 * over the device connection when its line ends. Field helpers append an encoded value plus a
 * separator. Line-ending helpers append the last value, then flush the whole buffer through
 * writeBytes and sendBytes and reset it, so each command goes out in one write. Setters return
 * this for chaining, while print ends a chain.
 */
package printer;

import java.io.ByteArrayOutputStream;

import net.posprinter.IDeviceConnection;

public class LabelCommandBuilder extends PrinterCommandBase {
    /**
     * Bytes of the command being built; emptied after every flush, so it holds at most one
     * unfinished command.
     */
    public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public LabelCommandBuilder(IDeviceConnection connection) {
        super(connection);
    }
    public void clear() {
        buffer.reset();
    }
    public void appendInt(int value) {
        this.writeToStream(buffer, this.encode(value + ","));
    }

    /**
     * If sending throws, clear is skipped and the bytes stay in the buffer for the next flush.
     */
    public final void flush() {
        this.writeBytes(buffer.toByteArray());
        this.clear();
    }

    public void appendIntLine(int value) {
        this.writeToStream(buffer, this.encode(value + "\r\n"));
        this.flush();
    }

    public void appendField(String value) {
        this.writeToStream(buffer, this.encode(value + ","));
    }

    public void appendLine(String value) {
        this.writeToStream(buffer, this.encode(value + "\r\n"));
        this.flush();
    }

    public LabelCommandBuilder clearScreen() {
        this.appendLine("CLS");
        return this;
    }

    public void appendCommand(String command) {
        this.writeToStream(buffer, this.encode(command + " "));
    }

    public LabelCommandBuilder setDirection(int direction) {
        return this.setDirectionMirror(direction, false);
    }

    /**
     * For direction 1 and mirror true this sends DIRECTION 1,1\r\n.
     */
    public LabelCommandBuilder setDirectionMirror(int direction, boolean mirror) {
        this.appendCommand("DIRECTION");
        this.appendInt(direction);
        this.appendIntLine(mirror ? 1 : 0);
        return this;
    }

    public LabelCommandBuilder feed(int pointNumber) {
        this.appendCommand("FEED");
        this.appendIntLine(pointNumber);
        return this;
    }

    public LabelCommandBuilder setGap(double height, double offset) {
        this.appendCommand("GAP");
        this.appendField(height + " mm");
        this.appendLine(offset + " mm");
        return this;
    }

    public LabelCommandBuilder setOffset(double distance) {
        this.appendCommand("OFFSET");
        this.appendLine(String.valueOf(distance));
        return this;
    }

    public void print(int quantity) {
        this.appendCommand("PRINT");
        this.appendIntLine(quantity);
    }

    public LabelCommandBuilder setReference(int x, int y) {
        this.appendCommand("REFERENCE");
        this.appendInt(x);
        this.appendIntLine(y);
        return this;
    }

    /**
     * Sends the given bytes straight to the connection, bypassing the pending buffer; the
     * parameter hides the field of the same name.
     */
    public LabelCommandBuilder writeBytes(byte[] buffer) {
        super.sendBytes(buffer);
        return this;
    }

    /**
     * Width 40 and height 30 give SIZE 40.0 mm,30.0 mm\r\n, since doubles print with a decimal
     * part.
     */
    public LabelCommandBuilder setSize(double width, double height) {
        this.appendCommand("SIZE");
        this.appendField(width + " mm");
        this.appendLine(height + " mm");
        return this;
    }

    public LabelCommandBuilder setSpeed(double speed) {
        this.appendCommand("SPEED");
        this.appendLine(String.valueOf(speed));
        return this;
    }

    /**
     * Text and alignment are wrapped in quotes as given: x 10, y 20, text A, font 1, scales 1 and
     * 1, alignment L give TEXT 10,20,"A",1,1,1,"L"\r\n.
     */
    public LabelCommandBuilder drawText(int x, int y, String text, int font, int xScale, int yScale, String alignment) {
        this.appendCommand("TEXT");
        this.appendInt(x);
        this.appendInt(y);
        this.appendField("\"" + text + "\"");
        this.appendInt(font);
        this.appendInt(xScale);
        this.appendInt(yScale);
        this.appendLine("\"" + alignment + "\"");
        return this;
    }
}

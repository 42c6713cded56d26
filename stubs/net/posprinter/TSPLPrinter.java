// Stand-in for the posprinter SDK's TSPL label printer: the members TagPrinter calls, built on the
// project's own TSPL command builder (printer.LabelCommandBuilder).
package net.posprinter;

import net.posprinter.posprinterface.IStatusCallback;
import printer.LabelCommandBuilder;

public class TSPLPrinter extends LabelCommandBuilder {
    public TSPLPrinter(IDeviceConnection connection) {
        super(connection);
    }

    public void checkConnection(IStatusCallback callback) {
        queryStatus(callback);
    }

    /** Label size in millimetres. */
    public TSPLPrinter setSize(int width, int height) {
        setSize((double) width, (double) height);
        return this;
    }

    public TSPLPrinter setDirection(double direction) {
        setDirection((int) direction);
        return this;
    }

    /** DENSITY n (0-15). */
    public TSPLPrinter setDensity(int density) {
        appendCommand("DENSITY");
        appendIntLine(density);
        return this;
    }

    /** Sets the reference point of the label (REFERENCE x,y). */
    public TSPLPrinter calibrate(int x, int y) {
        setReference(x, y);
        return this;
    }

    /** Clears the image buffer (CLS). */
    public TSPLPrinter clearBuffer() {
        clearScreen();
        return this;
    }

    /** TEXT x,y,"font",rotation,xScale,yScale,"content". */
    public TSPLPrinter drawText(int x, int y, String font, int rotation, int xScale, int yScale, String content) {
        appendCommand("TEXT");
        appendInt(x);
        appendInt(y);
        appendField("\"" + font + "\"");
        appendInt(rotation);
        appendInt(xScale);
        appendInt(yScale);
        appendLine("\"" + content + "\"");
        return this;
    }

    public void printLabel(int quantity) {
        print(quantity);
    }
}

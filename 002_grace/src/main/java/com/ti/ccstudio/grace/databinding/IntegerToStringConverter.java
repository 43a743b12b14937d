/*
 * Adapts an integer model binding to a string interface, so a text widget can show the value as
 * hex or decimal text and write user text back as a number. The format chosen through setFormat
 * (hex by default) is cast to IStringFormatter in getString and setString, so both directions use
 * the same format. Both formats parse with the shared parseFromString, which accepts either
 * notation whichever format is shown. Listener, staleness and dispose calls pass straight through
 * to the wrapped binding.
 */
package com.ti.ccstudio.grace.databinding;

import java.math.BigInteger;

public class IntegerToStringConverter extends AbstractDataFormatter
                                       implements IModelString {

    /**
     * The order matters: index 0 (hex) is the default the constructor selects. getDataFormats
     * returns this same static array to every instance.
     */
    private static IStringFormatter[] dataFormats = {
        new HexStringFormatter(),
        new DecimalFormatter(),
    };
    // ---------------------------------------------------------------- //

    private interface IStringFormatter extends IDataFormat {
        String toString(long value);
        long fromString(String text);
    }

    // ---------------------------------------------------------------- //

    private static class HexStringFormatter extends HexDisplayFormat
                                            implements IStringFormatter {
        @Override
        public String getName() { return "Hex"; }
        @Override
        public String getDescription() {
            return "display in hexadecimal format";
        }

        @Override
        public String toString(long value) {
            // Long.toHexString prints negatives as two's complement, e.g. -1 gives
            // "0xffffffffffffffff". parseFromString accepts that text back as -1.
            return "0x" + Long.toHexString(value);
        }

        @Override
        public long fromString(String text) {
            // Parsing does not depend on the selected format, so "42" typed while hex is shown is
            // still read as decimal 42.
            return parseFromString(text);
        }
    }

    // ---------------------------------------------------------------- //

    private static class DecimalFormatter extends DecimalDisplayFormat
                                          implements IStringFormatter {
        @Override
        public String toString(long value) {
            return Long.toString(value);
        }

        @Override
        public long fromString(String text) {
            return parseFromString(text);
        }
    }

    // ---------------------------------------------------------------- //

    public static long parseFromString(String text) {
        long toReturn = -1;
        try {
            text = text.trim();
            if (text.startsWith("-")) {
                // A leading minus strips one character, parses the rest and negates it, e.g.
                // "-0x10" gives -16.
                toReturn = -parseFromString(text.substring(1));
            }
            else if (text.startsWith("0x")) {
                BigInteger hex = new BigInteger(text.substring(2), 16);
                // A non-negative value may use all 64 bits, so "0xffffffffffffffff" passes and
                // longValue wraps it to -1. A value whose digits carry their own sign must fit in
                // 63 bits.
                if (hex.bitLength() > (hex.signum() < 0 ? 63 : 64)) {
                    throw new NumberFormatException();
                }
                toReturn = hex.longValue();
            }
            else {
                toReturn = Long.parseLong(text);
            }
        }
        catch (NumberFormatException e) {
            // Any NumberFormatException, from BigInteger, from parseLong or from the bit-length
            // check, becomes an unchecked RuntimeException. The initial -1 is therefore never
            // returned for bad input.
            throw new RuntimeException("Invalid integer entry.  To be " +
             "honest, I was expecting an integer number in either " +
             "hexadecimal (preceeded by 0x) or decimal format.");
        }

        return toReturn;
    }

    // ---------------------------------------------------------------- //

    private IModelInteger modelBinding;

    // ---------------------------------------------------------------- //
    //
    // construction and initialization
    //
    // ---------------------------------------------------------------- //

    public IntegerToStringConverter(IModelInteger modelBinding) {
        this.modelBinding = modelBinding;
        // The constructor selects hex, the first entry.
        setFormat(dataFormats[0]);
    }

    // ---------------------------------------------------------------- //

    public void dispose() {
        modelBinding.dispose();
    }

    public void addChangeListener(IModelChangedListener listener) {
        modelBinding.addChangeListener(listener);
    }

    public void removeChangeListener(IModelChangedListener listener) {
        modelBinding.removeChangeListener(listener);
    }

    public boolean isStale() {
        return modelBinding.isStale();
    }

    public String getString() {
        // This cast assumes the format was only ever set to an entry of dataFormats. Any other
        // IDataFormat would throw ClassCastException.
        return ((IStringFormatter)getFormat()).toString(
         modelBinding.getInteger());
    }

    public void setString(String text) {
        // Parsing runs before setInteger, so bad text throws and leaves the model unchanged.
        modelBinding.setInteger(((IStringFormatter)getFormat()).fromString(
         text));
    }

    // ---------------------------------------------------------------- //

    public IDataFormat[] getDataFormats() {
        return dataFormats;
    }

}

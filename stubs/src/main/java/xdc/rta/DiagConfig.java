// Stand-in for the xdc tools' RTA diagnostics configuration of one module: a value per diag level
// (bit 0 Entry ... 4 Assert, 8-15 User1-User8): 0 ALWAYS_OFF, 1 ALWAYS_ON, 2 RUNTIME_OFF, 3 RUNTIME_ON.
package xdc.rta;

import java.util.BitSet;

public class DiagConfig {

    private final int[] diags = new int[16];

    /** From 16 digits 0-3, diag 0 first (the recap's "diags" attribute). */
    public DiagConfig(String digits) {
        for (int i = 0; i < digits.length() && i < diags.length; i++) {
            diags[i] = digits.charAt(i) - '0';
        }
    }

    public DiagConfig copy() {
        return new DiagConfig(toString());
    }

    public int getDiag(int i) {
        return diags[i];
    }

    public void setDiag(int i, int value) {
        diags[i] = value;
    }

    public void printDiags() {
        System.out.println("diags: " + this);
    }

    /** Bit i is set when diag i is on (ALWAYS_ON or RUNTIME_ON). */
    public BitSet toBitSet() {
        BitSet bs = new BitSet(diags.length);
        for (int i = 0; i < diags.length; i++) {
            bs.set(i, (diags[i] & 1) != 0);
        }
        return bs;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int d : diags) {
            sb.append(d);
        }
        return sb.toString();
    }
}

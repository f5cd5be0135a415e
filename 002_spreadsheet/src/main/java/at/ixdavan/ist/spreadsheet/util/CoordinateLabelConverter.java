package at.ixdavan.ist.spreadsheet.util;

public class CoordinateLabelConverter {
    private CoordinateLabelConverter() {
    }

    /**
     * @return the column label of a 0-based index: A for 0, Z for 25, AA for 26
     */
    public static String indexToLabel(int index) {
        StringBuilder label = new StringBuilder();
        // Letters have no zero digit. Index 27 gives rest 28, so the digit is B, then rest 1 gives
        // A, making AB. A negative index gives an empty label.
        for (int rest = index + 1; rest > 0; rest = (rest - 1) / 26) {
            label.insert(0, (char) ('A' + (rest - 1) % 26));
        }
        return label.toString();
    }
}

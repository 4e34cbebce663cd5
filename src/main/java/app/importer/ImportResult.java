/*
 * Tallies one import run: callers increase the three public counters, and total() gives every row
 * the import looked at.
 */
package app.importer;

/**
 * Counts of one import: rows added, rows skipped because they were already there, and rows that
 * could not be added.
 */
public class ImportResult {
    public int added;
    public int skipped;
    public int failed;

    public int total() {
        return added + skipped + failed;
    }

    @Override
    public String toString() {
        return "ImportResult{added=" + added + ", skipped=" + skipped + ", failed=" + failed + '}';
    }
}

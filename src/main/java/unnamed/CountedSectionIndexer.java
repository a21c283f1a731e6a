/*
 * Indexes a list laid out as consecutive sections, given each section's label and item count.
 * Start positions are prefix sums of the counts; for example, counts {2,3,1} give positions
 * {0,2,5} and a total of 6. Lookups go both ways: a section gives its start position, and a
 * position is binary-searched back to its section.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import java.util.Arrays;

public class CountedSectionIndexer implements SectionIndexer {
    private int totalCount;
    private String[] sections;
    private int[] positions;

    public CountedSectionIndexer(String[] sections, int[] counts) {
        if (sections == null || counts == null) {
            throw new NullPointerException();
        } else if (sections.length != counts.length) {
            throw new IllegalArgumentException("The sections and counts arrays must have the same length");
        }
        // The caller's array is kept and its labels are rewritten in place, not copied.
        this.sections = sections;
        this.positions = new int[counts.length];
        int position = 0;
        int i = 0;
        while (i < counts.length) {
            // Null or empty labels become a single space, and other labels are trimmed.
            if (TextUtils.isEmpty(this.sections[i])) {
                this.sections[i] = " ";
            } else if (!this.sections[i].equals(" ")) {
                this.sections[i] = this.sections[i].trim();
            }
            this.positions[i] = position;
            position += counts[i];
            i++;
        }
        this.totalCount = position;
    }

    public Object[] getSections() {
        return this.sections;
    }

    public int getPositionForSection(int section) {
        return (section < 0 || section >= this.sections.length) ? -1 : this.positions[section];
    }

    public int getSectionForPosition(int position) {
        if (position < 0 || position >= this.totalCount) {
            return -1;
        }
        // When a count is 0, two sections share a start, and binarySearch may match either of
        // them.
        int index = Arrays.binarySearch(this.positions, position);
        if (index >= 0) {
            return index;
        }
        // Not a section start: take the section before the insertion point.
        return -(index + 1) - 1;
    }
}

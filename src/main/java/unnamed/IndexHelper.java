/*
 * Assigns names to alphabetical sections and gives section titles, through an ICU AlphabeticIndex
 * plus an extra "#" section for names that start with a digit. One instance is created lazily and
 * shared. BucketIndex renumbers ICU's buckets so that "#" takes the position of ICU's last bucket,
 * and ICU buckets from there on move up by one.
 */
package unnamed;

import com.ibm.icu.text.AlphabeticIndex;

import java.util.Locale;

public class IndexHelper {
    private static IndexHelper instance;
    public static final Locale ARABIC = new Locale("ar");
    public static final Locale GREEK = new Locale("el");
    public static final Locale HEBREW = new Locale("he");
    public static final Locale UKRAINIAN = new Locale("uk");
    public static final Locale THAI = new Locale("th");
    private final Locale locale;
    private final BucketIndex index;

    private IndexHelper(Locale locale) {
        if (locale == null) {
            this.locale = Locale.getDefault();
        } else {
            this.locale = locale;
        }
        // The index's base locale is fixed at Locale.CHINA, with labels for other scripts added
        // inside BucketIndex.
        this.index = new BucketIndex(Locale.CHINA);
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized IndexHelper getInstance() {
        if (instance == null) {
            instance = new IndexHelper(null);
        }
        return instance;
    }

    public int getSectionIndex(String name) {
        return this.index.getBucketIndex(name);
    }

    public String getSectionTitle(int section) {
        return this.index.getSectionTitle(section);
    }


    static class BucketIndex {
        protected final AlphabeticIndex.ImmutableIndex index;
        private final int bucketCount;
        private final int hashBucket;

        public BucketIndex(Locale locale) {
            // Labels from eight more locales are added, with at most 300 labels in the index.
            AlphabeticIndex<Locale> ai = new AlphabeticIndex<Locale>(locale)
                    .setMaxLabelCount(300)
                    .addLabels(Locale.ENGLISH)
                    .addLabels(Locale.JAPANESE)
                    .addLabels(Locale.KOREAN)
                    .addLabels(THAI)
                    .addLabels(ARABIC)
                    .addLabels(HEBREW)
                    .addLabels(GREEK)
                    .addLabels(UKRAINIAN);
            this.index = ai.buildImmutableIndex();
            this.bucketCount = this.index.getBucketCount();
            // e.g. 30 ICU buckets → "#" is section 29, ICU bucket 29 becomes section 30, and there
            // are 31 sections.
            this.hashBucket = this.bucketCount - 1;
        }

        // Names whose first significant character (after spaces and + ( ) . - #) is a digit go to the "#" bucket.
        public int getBucketIndex(String name) {
            int bucketIndex;
            int cp;
            boolean hasNumber = false;
            // name must be non-null.
            int length = name.length();
            int offset = 0;
            // Skips leading spaces and + ( ) . - #, and the first other character decides, e.g.
            // "+(7" → digit → "#", "(Bob" → 'B' → ICU.
            while (offset < length) {
                cp = Character.codePointAt(name, offset);
                if (Character.isDigit(cp)) {
                    hasNumber = true;
                    break;
                } else if (!(Character.isSpaceChar(cp) || cp == '+' || cp == '(' || cp == ')' || cp == '.' || cp == '-' || cp == '#')) {
                    break;
                } else {
                    offset += Character.charCount(cp);
                }
            }
            if (hasNumber) {
                bucketIndex = this.hashBucket;
            } else {
                int icuIndex = this.index.getBucketIndex(name);
                // Negative ICU results are all reported as -1.
                if (icuIndex < 0) {
                    icuIndex = -1;
                } else if (icuIndex >= this.hashBucket) {
                    // Makes room for "#" at hashBucket by shifting ICU's last bucket, and any
                    // after it, up by one.
                    icuIndex++;
                }
                bucketIndex = icuIndex;
            }
            return bucketIndex;
        }

        public int getSectionCount() {
            return this.bucketCount + 1;
        }

        public String getSectionTitle(int section) {
            String label;
            // Out-of-range sections get an empty title.
            if (section < 0 || section >= getSectionCount()) {
                label = "";
            } else if (section == this.hashBucket) {
                label = "#";
            } else {
                if (section > this.hashBucket) {
                    // Undoes the shift from getBucketIndex so that the index matches ICU's bucket
                    // numbering.
                    section--;
                }
                label = this.index.getBucket(section).getLabel();
            }
            return label;
        }
    }
}

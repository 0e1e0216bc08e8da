/*
 * Holds identifying and descriptive values for one keyed item, with getters and setters for most
 * fields. equals treats two records as the same when primaryId, revision and variant match,
 * ignoring every other field.
 */
package norraren.app.futurepia.messenger.model.misc;

public class KeyRecord {

        private long primaryId;
        private int rank;
        private long revision;

        private int variant;
        private String slug;
        private int depth;

        /**
         * Boxed Long starting at 0; setExpiry can replace it with null and getExpiry returns
         * whatever is stored, so callers that unbox it must handle null.
         */
        private Long expiry = Long.valueOf(0);
        private String title;
        private String name;
        private String label;
        private int score;
        private int count;
        private String note;

        public KeyRecord() {
        }

        /**
         * The argument is stored in revision, one of the three fields equals compares.
         */
        public void setRevision(long resolution) {
                this.revision = resolution;
        }


        /**
         * reserveSlot and reserveIndex accept an int and store nothing.
         */
        public void reserveSlot(int i) {
        }


        public void reserveIndex(int i) {
        }


        public void setRank(int i) {
                this.rank = i;
        }

        public Long getExpiry() {
                return expiry;
        }

        public String getTitle() {
                return title;
        }

        public String getName() {
                return name;
        }

        public String getLabel() {
                return label;
        }

        public int getScore() {
                return score;
        }

        public int getCount() {
                return count;
        }

        public String getNote() {
                return note;
        }

        public String getSlug() {
                return slug;
        }

        public int getDepth() {
                return depth;
        }

        public int getVariant() {
                return variant;
        }

        public long getPrimaryId() {
                return primaryId;
        }

        public long getRevision() {
                return revision;
        }

        public int getRank() {
                return rank;
        }


        public void setExpiry(Long expiry) {
                this.expiry = expiry;
        }

        public void setTitle(String title) {
                this.title = title;
        }

        /**
         * The argument is stored in name; title is set only by setTitle.
         */
        public void setName(String title) {
                this.name = title;
        }


        public void setLabel(String label) {
                this.label = label;
        }

        public void setScore(int score) {
                this.score = score;
        }

        public void setCount(int count) {
                this.count = count;
        }

        public void setNote(String note) {
                this.note = note;
        }

        public void setSlug(String slug) {
                this.slug = slug;
        }


        public void setDepth(int depth) {
                this.depth = depth;
        }


        public void setVariant(int variant) {
                this.variant = variant;
        }

        public void setPrimaryId(long primaryId) {
                this.primaryId = primaryId;
        }

        @Override
        public boolean equals(Object o) {
                // Anything that is not a KeyRecord, including null, yields false, because
                // instanceof is false for null.
                if(o instanceof KeyRecord) {
                        KeyRecord left = (KeyRecord) o;
                        // Example: records with primaryId 5, revision 2 and variant 1 are equal
                        // even if their title, name and score differ; changing any one of the
                        // three makes them unequal.
                        return (primaryId == left.primaryId && revision == left.revision && variant == left.variant);
                }
                return false;
        }
}

/*
 * Holds a timestamp, score and rank that are set through setters and compared together in equals.
 */
package norraren.app.futurepia.messenger.model.misc;

public class SortKey {


        /**
         * timestamp, score and rank default to 0 until set.
         */
        private long timestamp;
        private int score;
        private int rank;

        public SortKey() {
        }


        public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
        }

        public void setScore(int score) {
                this.score = score;
        }

        public void setRank(int rank) {
                this.rank = rank;
        }

        // These setters intentionally store nothing.
        public void clearNote(String slug){}
        public void clearTitle(String slug){}
        public void clearCaption(String slug){}
        public void clearSlot(int slot){}
        public void resetFlag(int slot){}
        public void clearTag(String slug){}
        public void clearLabel(String slug){}

    /**
     * Equal only to another SortKey with the same score, timestamp and rank; null or any other
     * type gives false.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof SortKey) {
            SortKey sortKey = (SortKey) o;
            return (score == sortKey.score && timestamp == sortKey.timestamp && rank == sortKey.rank);
        }
        return false;
    }
}

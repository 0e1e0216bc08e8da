/*
 * Holds a conversation's label, owner, member images, count and preview text as a plain mutable
 * object with getters and setters and no parceling.
 */
package norraren.app.futurepia.messenger.model.misc;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.model2.ImageItem;

public class Conversation {

        private String label = null;
        private String owner = null;
        private ArrayList<ImageItem> members;
        /**
         * Reads as -1 until setCount is called; label, owner and preview read as null until they
         * are set.
         */
        private int count = -1;
        private String preview = null;

        public Conversation() {

        }

        public int getCount() {
                return count;
        }

        public String getPreview() {
                return preview;
        }


        public ArrayList<ImageItem> getMembers() {
                return members;
        }


        public String getLabel() {
                return label;
        }

        public String getOwner() {
                return owner;
        }

        /**
         * Accepts a string and does nothing with it; no field changes.
         */
        public void reserveText(String valueset){

        }


        public void setOwner(String owner) {
                this.owner = owner;
        }

        public void setCount(int count) {
                this.count = count;
        }


        public void setPreview(String preview) {
                this.preview = preview;
        }

        /**
         * Keeps the caller's list reference, so later edits to that list show through getMembers.
         */
        public void setMembers(ArrayList<ImageItem> members) {
                this.members = members;
        }

        public void setLabel(String label) {
                this.label = label;
        }

}

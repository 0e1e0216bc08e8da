/*
 * Groups enums for feeds, chat rooms, members and list filters, plus one shared flag. Several
 * enums add fromOrdinal, a linear scan that turns a stored int back into a constant and falls back
 * to a fixed default or to null; JoinState instead matches explicit codes. Because ordinals follow
 * declaration order, reordering or inserting constants changes what every stored int maps to.
 */
package norraren.app.futurepia.messenger.util;

public class FeedTypes {

    public enum EditMode {
        WRITE,
        MODIFY
    }

    public enum AudienceScope {
        ALL,
        FOLLOW,
        ME;

        /**
         * Example: 2 gives ME, and any int outside 0 to 2, such as -1 or 3, gives ALL.
         */
        public static AudienceScope fromOrdinal(int ordinal) {
            for (AudienceScope scope : values()) {
                if (scope.ordinal() == ordinal) return scope;
            }
            return ALL;
        }
    }

    public enum ActivityType {
        COMMENT,
        LIKE,
        RE_FEED
    }

    public enum FeedFilter {
        MY,
        FOLLOW,
        RECOMMEND,
        BEST,
        POPULAR,
        HASHTAG
    }

    public enum RewardType {
        DAILY,
        MINING
    }
    /**
     * FeedUtils.bindApprovalStatus compares a message's status text to these names, so the
     * lowercase spelling must match what that text carries.
     */
    public enum ApprovalStatus {
        approve, process, refuse
    }

    public enum FeedSort {
        ALL,
        HOTSPOT,
        DEADLINE
    }

    public enum SortMode {
        date,
        popular;

        /**
         * Example: 1 gives popular, and 7 gives date.
         */
        public static SortMode fromOrdinal(int ordinal) {
            for (SortMode mode : values()) {
                if (mode.ordinal() == ordinal) return mode;
            }
            return date;
        }

    }

    public enum PeriodFilter {
        month,
        all;

        public static PeriodFilter fromOrdinal(int ordinal) {
            for (PeriodFilter filter : values()) {
                if (filter.ordinal() == ordinal) return filter;
            }
            return month;
        }
    }

    public enum Language {
        ko,
        en,
        other
    }

    public enum DividerStyle {
        DIVIDER_NORMAL,
        DIVIDER_LEFT_RIGHT_SHORT,
        DIVIDER_VERTICAL_SPACING;

        /**
         * Out-of-range ordinals give DIVIDER_NORMAL.
         */
        public static DividerStyle fromOrdinal(int ordinal) {
            for (DividerStyle style : values()) {
                if (style.ordinal() == ordinal) return style;
            }
            return DIVIDER_NORMAL;
        }
    }

    public enum ListType {
        SEARCH_SIMPLE,
        SEARCH,
        NORMAL,
        MY_FORK,
        MY_PARTICIPATION_FORK;
        /**
         * Unknown ordinals give NORMAL, which is the third constant, not the first.
         */
        public static ListType fromOrdinal(int ordinal) {
            for (ListType type : values()) {
                if (type.ordinal() == ordinal) return type;
            }
            return NORMAL;
        }
    }

    public enum Answer {
        YES,
        NO
    }

    public enum OwnerType {
        my,
        other,
        success
    }

    public enum Placement {
        START,
        END
    }

    public enum DeliveryMode {
        all,
        direct,
        resend
    }

    public enum ContentKind {
        chat,
        feed
    }

    public enum ConnectionType {
        friend,
        recommend
    }

    public enum ProcessFilter {
        all,
        process;

        /**
         * Example: 1 gives process, and any other int gives all.
         */
        public static ProcessFilter fromOrdinal(int ordinal) {
            for (ProcessFilter filter : values()) {
                if (filter.ordinal() == ordinal) return filter;
            }
            return all;
        }
    }

    //기간 필터 제한
    public enum PeriodLimit {
        ALL,
        HALF_YEAR,
        ONE_YEAR,
        EXPIRY;

        /**
         * Example: 2 gives ONE_YEAR, and 4 or more gives ALL.
         */
        public static PeriodLimit fromOrdinal(int ordinal) {
            for (PeriodLimit limit : values()) {
                if (limit.ordinal() == ordinal) return limit;
            }
            return ALL;
        }
    }

    public enum TransferDirection {
        all,
        in,
        out
    }

    public enum ProductType {
        PIA,
        SNAC,
        STAKING,
        SAVING,
        F_SAVING,
        ETC
    }

    public enum CoinType {
        PIA,
        SNAC,
        FISH,
        LFIX,
        OAS,
        TNC,
        STAKING,
        ETC
    }

    public enum ApprovalFilter {
        /**
         * The order differs from ApprovalStatus: approve is ordinal 1 here but 0 there, so
         * ordinals of the two enums are not interchangeable.
         */
        all, approve, refuse, process;

        public static ApprovalFilter fromOrdinal(int ordinal) {
            for (ApprovalFilter filter : values()) {
                if (filter.ordinal() == ordinal) return filter;
            }
            return all;
        }
    }

    public enum ResultFilter {
        all, win, process, lose;

        /**
         * Example: 3 gives lose, and 4 gives all.
         */
        public static ResultFilter fromOrdinal(int ordinal) {
            for (ResultFilter filter : values()) {
                if (filter.ordinal() == ordinal) return filter;
            }
            return all;
        }
    }

    public enum StatusFilter {
        all, success, process, fail;

        public static StatusFilter fromOrdinal(int ordinal) {
            for (StatusFilter filter : values()) {
                if (filter.ordinal() == ordinal) return filter;
            }
            return all;
        }
    }

    public enum PublishTiming {
        immediately,
        after_approval;

        /**
         * Unlike the fallbacks above, an unknown ordinal gives null here, so callers must check
         * the result before use; RoomType and MemberFilter below do the same.
         */
        public static PublishTiming fromOrdinal(int ordinal) {
            for (PublishTiming timing : values()) {
                if (timing.ordinal() == ordinal) return timing;
            }
            return null;
        }
    }

    public enum RoomType {
        private_chat_room,
        public_chat_room;

        public static RoomType fromOrdinal(int ordinal) {
            for (RoomType type : values()) {
                if (type.ordinal() == ordinal) return type;
            }
            return null;
        }
    }

    public enum ChatMode {
        single,
        chat,
        group,
        alone
    }

    public enum RoomRole {
        manager,
        staff,
        member,
        guest
    }


    public enum MemberFilter {
        manager,
        member,
        selected_member;

        public static MemberFilter fromOrdinal(int ordinal) {
            for (MemberFilter filter : values()) {
                if (filter.ordinal() == ordinal) return filter;
            }
            return null;
        }
    }


    public enum MemberRole {
        manager,
        staff,
        member
    }

    /**
     * Codes are separate from ordinals: guest is ordinal 0 but code -1.
     */
    public enum JoinState {
        guest(-1),
        wait(0),
        join(1);

        private int code;

        private JoinState(int code) {
            this.code = code;
        }

        /**
         * Example: fromCode(1) gives join, and fromCode(2) gives null.
         */
        public static JoinState fromCode(int code) {
            for (JoinState state : values()) {
                if (state.code == code) return state;
            }
            return null;
        }
    }

    /**
     * volatile, so a value written on one thread is seen by reads on other threads without
     * locking.
     */
    public static volatile boolean enabled = false;
}

package app.backup;

import com.cn.telbetec.denglu.entity.BaseCredential;

/**
 * Orders of the account lists, by the sort choice stored per list (see AccountListViewModel).
 */
public final class AccountSorter {
    private AccountSorter() {
    }

    /** Most recently changed first (sort choice 5). */
    public static class AppComparator implements java.util.Comparator<BaseCredential> {
        @Override
        public int compare(BaseCredential a, BaseCredential b) {
            return Long.compare(b.updateTime, a.updateTime);
        }
    }

    /** In the order the accounts were added (sort choice 4). */
    public static class OtherComparator implements java.util.Comparator<BaseCredential> {
        @Override
        public int compare(BaseCredential a, BaseCredential b) {
            return Integer.compare(a.rowId, b.rowId);
        }
    }

    /** Most recently used first (sort choice 3). */
    public static class LogComparator implements java.util.Comparator<BaseCredential> {
        @Override
        public int compare(BaseCredential a, BaseCredential b) {
            return Long.compare(b.lastUseTime, a.lastUseTime);
        }
    }

    /** Most often used first (sort choice 1). */
    public static class TimeInverseComparator implements java.util.Comparator<BaseCredential> {
        @Override
        public int compare(BaseCredential a, BaseCredential b) {
            return Integer.compare(b.frequency, a.frequency);
        }
    }
}

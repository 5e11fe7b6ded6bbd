/*
 * Value object of a package name, version code and certificate set, equal only when all three
 * match and printed in a data-class style.
 */
package unnamed;

import java.util.Set;

public final class PackageFacts {
    public final Set<String> certs;
    public final String name;
    public final long versionCode;

    public PackageFacts(String str, long j, Set set) {
        this.name = str;
        this.versionCode = j;
        this.certs = set;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PackageFacts) {
                PackageFacts packageFacts = (PackageFacts) obj;
                if (this.name.equals(packageFacts.name) && this.versionCode == packageFacts.versionCode && this.certs.equals(packageFacts.certs)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = this.name.hashCode();
        long j = this.versionCode;
        // The hash is (name hash times 31 plus version hash) times 31 plus certs hash, built from
        // the same three fields equals compares.
        return this.certs.hashCode() + ((Long.hashCode(j) + (hashCode * 31)) * 31);
    }

    public final String toString() {
        return "PackageFacts(name=" + this.name + ", versionCode=" + this.versionCode + ", certs=" + this.certs + ")";
    }
}

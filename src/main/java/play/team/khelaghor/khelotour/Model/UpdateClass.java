/*
 * Holds update information as four strings: appversion, changelogs, applink and updatedate.
 * Nothing here parses the version or date or compares versions. Any check for a newer release
 * works on these raw strings outside this class.
 */
package play.team.khelaghor.khelotour.Model;

public class UpdateClass {

    public String appversion,changelogs,applink,updatedate;

    /**
     * Builds an instance with all four fields null, to be filled through setters or the public
     * fields.
     */
    public UpdateClass(){}

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getChangelogs() {
        return changelogs;
    }

    public void setChangelogs(String changelogs) {
        this.changelogs = changelogs;
    }

    public String getApplink() {
        return applink;
    }

    public void setApplink(String applink) {
        this.applink = applink;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    /**
     * Arguments go version, changelogs, link, date. All four are strings, so passing them in the
     * wrong order compiles without error.
     */
    public UpdateClass(String appversion, String changelogs, String applink, String updatedate) {
        this.appversion = appversion;
        this.changelogs = changelogs;
        this.applink = applink;
        this.updatedate = updatedate;
    }
}

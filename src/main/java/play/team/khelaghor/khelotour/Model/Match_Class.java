/*
 * Carries one match record as strings: display text (title, date, time, type, version, map), money
 * amounts (win prize, per-kill, entry fee, total prize), flags (status, isLive, isResult,
 * isStart), links (image, livelink, grouplink), plus gametype and limit. ResultsFragment loads it
 * through FirebaseRecyclerOptions and filters on isResult equal to the string "true". Empty
 * strings carry meaning there: an empty image hides the cover, an empty livelink switches to a
 * fallback link, and an empty totalprize hides the prize panel. The no-argument constructor lets
 * the mapper create an instance and then fill the public fields.
 */
package play.team.khelaghor.khelotour.Model;

public class Match_Class {
    public String matchtitle;
    public String matchdate;
    public String matchtime;
    public String matchwinprize;
    public String matchperkill;
    public String matchentryfee;
    public String matchtype;
    public String matchversion;
    public String matchmap;
    public String status;
    /**
     * The flags are text, not booleans: a query with equalTo("true") matches the stored string
     * "true" but not a stored boolean true.
     */
    public String isLive,image,isResult,isStart,livelink,gametype,limit,totalprize,grouplink;


    /**
     * Needed by the Firebase mapper, which constructs the object and then assigns fields; every
     * field stays null until the mapper sets it.
     */
    public Match_Class() {

    }

    /**
     * The 19 arguments follow declaration order, so two swapped strings still compile and land in
     * the wrong fields.
     */
    public Match_Class(String matchtitle, String matchdate, String matchtime, String matchwinprize, String matchperkill, String matchentryfee, String matchtype, String matchversion, String matchmap, String status, String isLive, String image, String isResult, String isStart, String livelink, String gametype, String limit, String totalprize, String grouplink) {
        this.matchtitle = matchtitle;
        this.matchdate = matchdate;
        this.matchtime = matchtime;
        this.matchwinprize = matchwinprize;
        this.matchperkill = matchperkill;
        this.matchentryfee = matchentryfee;
        this.matchtype = matchtype;
        this.matchversion = matchversion;
        this.matchmap = matchmap;
        this.status = status;
        this.isLive = isLive;
        this.image = image;
        this.isResult = isResult;
        this.isStart = isStart;
        this.livelink = livelink;
        this.gametype = gametype;
        this.limit = limit;
        this.totalprize = totalprize;
        this.grouplink = grouplink;
    }

    public String getMatchtitle() {
        return matchtitle;
    }

    public void setMatchtitle(String matchtitle) {
        this.matchtitle = matchtitle;
    }

    public String getMatchdate() {
        return matchdate;
    }

    public void setMatchdate(String matchdate) {
        this.matchdate = matchdate;
    }

    public String getMatchtime() {
        return matchtime;
    }

    public void setMatchtime(String matchtime) {
        this.matchtime = matchtime;
    }

    public String getMatchwinprize() {
        return matchwinprize;
    }

    public void setMatchwinprize(String matchwinprize) {
        this.matchwinprize = matchwinprize;
    }

    public String getMatchperkill() {
        return matchperkill;
    }

    public void setMatchperkill(String matchperkill) {
        this.matchperkill = matchperkill;
    }

    /**
     * ResultsFragment compares this to the exact string "0" to show the fee as Free.
     */
    public String getMatchentryfee() {
        return matchentryfee;
    }

    public void setMatchentryfee(String matchentryfee) {
        this.matchentryfee = matchentryfee;
    }

    public String getMatchtype() {
        return matchtype;
    }

    public void setMatchtype(String matchtype) {
        this.matchtype = matchtype;
    }

    public String getMatchversion() {
        return matchversion;
    }

    public void setMatchversion(String matchversion) {
        this.matchversion = matchversion;
    }

    public String getMatchmap() {
        return matchmap;
    }

    public void setMatchmap(String matchmap) {
        this.matchmap = matchmap;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsLive() {
        return isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    /**
     * An empty value makes the results list hide the cover image.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Must be "true" for the match to appear on the results list.
     */
    public String getIsResult() {
        return isResult;
    }

    public void setIsResult(String isResult) {
        this.isResult = isResult;
    }

    public String getIsStart() {
        return isStart;
    }

    public void setIsStart(String isStart) {
        this.isStart = isStart;
    }

    /**
     * An empty value makes the watch button fall back to the link stored under Rules.
     */
    public String getLivelink() {
        return livelink;
    }

    public void setLivelink(String livelink) {
        this.livelink = livelink;
    }

    public String getGametype() {
        return gametype;
    }

    public void setGametype(String gametype) {
        this.gametype = gametype;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    /**
     * An empty value hides the prize panel on a result row.
     */
    public String getTotalprize() {
        return totalprize;
    }

    public void setTotalprize(String totalprize) {
        this.totalprize = totalprize;
    }

    public String getGrouplink() {
        return grouplink;
    }

    public void setGrouplink(String grouplink) {
        this.grouplink = grouplink;
    }
}

/*
 * Describes one tournament listing as fifteen public strings and two ints: title, time, prize
 * details, entry fee, images, state flags, a live link, a game and capacity counts. Nothing here
 * converts, validates or derives any value. The getters return what was last stored by the
 * constructor, a setter or a direct field write. Money amounts and times are plain text, so any
 * arithmetic or comparison on them needs parsing elsewhere.
 */
package play.team.khelaghor.khelotour.Model;

public class TournamentsClass {

    /**
     * isResult, isPlay and isLive are strings rather than booleans. This class gives them no set
     * of allowed values, so code reading them must compare against whatever text the writer
     * stored.
     */
    public String title,time,prizepool,type,version,maps,entryfee,image,prizedetails,isResult,isPlay,isLive,livelink,game,icon;
    /**
     * slots and joined default to 0 under the empty constructor. Any int, including a negative
     * one, is accepted. Keeping joined at or below slots is left to callers: for example, slots
     * 100 and joined 100 means full, but nothing stops joined from becoming 101.
     */
    public int slots,joined;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPrizepool() {
        return prizepool;
    }

    public void setPrizepool(String prizepool) {
        this.prizepool = prizepool;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMaps() {
        return maps;
    }

    public void setMaps(String maps) {
        this.maps = maps;
    }

    public String getEntryfee() {
        return entryfee;
    }

    public void setEntryfee(String entryfee) {
        this.entryfee = entryfee;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrizedetails() {
        return prizedetails;
    }

    public void setPrizedetails(String prizedetails) {
        this.prizedetails = prizedetails;
    }

    public String getIsResult() {
        return isResult;
    }

    public void setIsResult(String isResult) {
        this.isResult = isResult;
    }

    public String getIsPlay() {
        return isPlay;
    }

    public void setIsPlay(String isPlay) {
        this.isPlay = isPlay;
    }

    public String getIsLive() {
        return isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public String getLivelink() {
        return livelink;
    }

    public void setLivelink(String livelink) {
        this.livelink = livelink;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the stored capacity only. The remaining room, such as 100 minus 37 giving 63, is not
     * computed anywhere in this class.
     */
    public int getSlots() {
        return slots;
    }

    public void setSlots(int slots) {
        this.slots = slots;
    }

    public int getJoined() {
        return joined;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    /**
     * Arguments follow field declaration order: the fifteen strings from title to icon, then slots
     * and joined. The ints are the only type check, so any mix-up among the strings goes unnoticed
     * by the compiler.
     */
    public TournamentsClass(String title, String time, String prizepool, String type, String version, String maps, String entryfee, String image, String prizedetails, String isResult, String isPlay, String isLive, String livelink, String game, String icon, int slots, int joined) {
        this.title = title;
        this.time = time;
        this.prizepool = prizepool;
        this.type = type;
        this.version = version;
        this.maps = maps;
        this.entryfee = entryfee;
        this.image = image;
        this.prizedetails = prizedetails;
        this.isResult = isResult;
        this.isPlay = isPlay;
        this.isLive = isLive;
        this.livelink = livelink;
        this.game = game;
        this.icon = icon;
        this.slots = slots;
        this.joined = joined;
    }

    /**
     * Creates a listing with every string null and both counts 0, so fields are filled later
     * through setters or direct assignment.
     */
    public TournamentsClass(){

    }
}

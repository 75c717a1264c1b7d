/*
 * Holds one youtubelink string, exposed as a public field and through a getter.
 */
package play.team.khelaghor.khelotour.Model;

public class YoutubeChannelLinkClass {

    public String youtubelink;

    public YoutubeChannelLinkClass() {
    }

    public String getYoutubelink() {
        return youtubelink;
    }
}

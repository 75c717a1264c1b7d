/*
 * Holds the views of one match row in a list: each view is looked up once by id in the constructor
 * and exposed as a public field for the adapter to fill. Besides views, it keeps a name-keyed map
 * of live database queries paired with their value listeners. The adapter attaches per-row
 * listeners through listen and detaches them together through release, so listeners from a
 * previous match do not keep updating a reused row. A tap anywhere on the row goes to the
 * ItemClickListener with the row's adapter position.
 */
package play.team.khelaghor.khelotour.ViewHolder;

import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import play.team.khelaghor.khelotour.Interface.ItemClickListener;
import play.team.khelaghor.khelotour.R;

public class MatchView extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView match_title,match_time,
            win_prize,perkill,entryfee,match_type,match_version,playercount,spots
    ,h_win,h_per,h_entry,h_type,h_version,h_map,match_map,prize_details;

    public MaterialButton join;

    public ShimmerFrameLayout ongoingShimmer;
    public ItemClickListener itemClickListener;
    public LinearLayout linearLayout,linearprogress,telegramlayout,wp_layout,ludowastedlayout;
    public LinearLayout matchLayoutMain;
    public ImageView coverimage;

    public ProgressBar playerProgress;
    public Button ongoingbutton,spectated_button,resultview,joinedview;
    public CardView matchCard;
    public LinearLayout barview,join_layout,total_prize_details,room_details_newbutton;

    public ImageView imagematch;

    // The database listeners the row follows for the match it shows, by name.
    Map<String, Pair<Query, ValueEventListener>> listened = new HashMap<>();

    /**
     * All lookups happen here, once per holder, so binding a new match only sets values on fields
     * that are already resolved; if an id is absent from the inflated layout, findViewById returns
     * null and that field stays null.
     */
    public MatchView(View itemView) {
        super(itemView);
        match_title=itemView.findViewById(R.id.match_title);
        match_time=itemView.findViewById(R.id.match_time);
        win_prize=itemView.findViewById(R.id.win_prize);
        perkill=itemView.findViewById(R.id.per_kill);
        entryfee=itemView.findViewById(R.id.entry_fee);
        wp_layout=itemView.findViewById(R.id.wp_layout);
        match_type=itemView.findViewById(R.id.type);
        match_version=itemView.findViewById(R.id.version);
        match_map=itemView.findViewById(R.id.map);
        linearLayout=itemView.findViewById(R.id.match_linear);
        join=itemView.findViewById(R.id.join_button);
        coverimage=itemView.findViewById(R.id.coverimage);
        ludowastedlayout=itemView.findViewById(R.id.ludoking_wastedlayout);

        playercount=itemView.findViewById(R.id.playercount);
        playerProgress=itemView.findViewById(R.id.playerprogress);
        spots=itemView.findViewById(R.id.spots);
        linearprogress=itemView.findViewById(R.id.linearprogress);
        ongoingShimmer=itemView.findViewById(R.id.ongoingShimmer);
        ongoingbutton=itemView.findViewById(R.id.ongoing_button);

        matchCard=itemView.findViewById(R.id.matchcard);
        matchLayoutMain=itemView.findViewById(R.id.matchLayoutMain);
        h_win=itemView.findViewById(R.id.win);
        h_per=itemView.findViewById(R.id.per);
        h_entry=itemView.findViewById(R.id.entry);
        h_type=itemView.findViewById(R.id.htype);
        h_version=itemView.findViewById(R.id.ver);
        h_map=itemView.findViewById(R.id.maphigh);

        room_details_newbutton=itemView.findViewById(R.id.room_details_newbutton);
        spectated_button=itemView.findViewById(R.id.spectated_button);
        barview=itemView.findViewById(R.id.bar_view);
        resultview=itemView.findViewById(R.id.result_watch);
        joinedview=itemView.findViewById(R.id.result_joined);
        join_layout=itemView.findViewById(R.id.somethinggood);

        imagematch=itemView.findViewById(R.id.imagematch);
        total_prize_details=itemView.findViewById(R.id.total_prize_details);
        prize_details=itemView.findViewById(R.id.prize_details);
        telegramlayout=itemView.findViewById(R.id.whatsapp_button);

        itemView.setOnClickListener(this);

    }

    // Follows a query for this row; a listener of the same name that the row had is removed first.
    public void listen(String name, Query query, ValueEventListener listener) {
        // put returns the pair stored earlier under this name, or null. The new listener is
        // attached before the old one is removed, and Firebase sends the query's current value to
        // a newly added ValueEventListener at once. Example: listen("spots", a, x) then
        // listen("spots", b, y) leaves only (b, y) in the map and removes x from a; using two
        // different names keeps both listeners attached.
        Pair<Query, ValueEventListener> old = listened.put(name, Pair.create(query, query.addValueEventListener(listener)));
        if (old != null) {
            // The old pair's own query is used for removal, because a listener can only be removed
            // from the query it was added to, and that query may differ from the new one.
            old.first.removeEventListener(old.second);
        }
    }

    // Removes all the row's listeners: when it is bound to a match again, recycled, or its list is closed.
    public void release() {
        // Each listener is removed from the query it was registered on, taken from the same pair.
        for (Pair<Query, ValueEventListener> pair : listened.values()) {
            pair.first.removeEventListener(pair.second);
        }
        // Clearing the map makes a second release do nothing, and later listen calls start from an
        // empty map instead of finding pairs that are already detached.
        listened.clear();
    }

    /**
     * Must be called before the row is first tapped, because onClick calls the listener without a
     * null check.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;

    }



    @Override
    public void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row is tapped while it
        // is being removed or before a pending adapter change has been laid out.
        itemClickListener.onClick(v,getAdapterPosition(),false);
    }


}

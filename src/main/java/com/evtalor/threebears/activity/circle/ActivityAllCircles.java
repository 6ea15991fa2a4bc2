/*
 * Loads every circle in one request and shows them in three grids: the user's own circles,
 * official circles and game circles. bindCircles hands each group to bindGrid, which either fills
 * that grid with its own adapter and click listener or hides the whole section. Tapping a grid
 * cell opens ActivityCircle for the circle at that position, passing its id.
 */
package com.evtalor.threebears.activity.circle;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Circle;
import com.evtalor.threebears.model.CircleGroups;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.framework.widget.MyGridView;

import java.util.List;

public class ActivityAllCircles extends BaseToolBarActivity {

    @Override
    public String initToolBar(Toolbar toolbar) {

        return getString(R.string.focus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_circles);
        loadCircles();
    }

    private void loadCircles() {
        PlainRequest request = new PlainRequest("Find", "AllCircle");
        request.setMode(0);
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<CircleGroups>() {
            @Override
            public void onSuccess(CircleGroups circleGroups, ResponseError responseError) {
                super.onSuccess(circleGroups, responseError);
                bindCircles(circleGroups);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // A failure is shown to the user as the server's error message.
                showToast(error.message);
            }
        });
    }

    private void bindCircles(CircleGroups circles) {
        // A null body binds nothing, so all three sections keep their layout state as inflated.
        if (circles == null) {
            return;
        }
        MyGridView myCircle = (MyGridView) findViewById(R.id.my_circle);
        MyGridView official = (MyGridView) findViewById(R.id.official_grid);
        MyGridView game = (MyGridView) findViewById(R.id.game_grid);
        bindGrid(myCircle, (TextView) findViewById(R.id.my_circle_value), findViewById(R.id.circle_line), circles.myCircle);
        // The official section is given no divider view, so line is null for this call.
        bindGrid(official, (TextView) findViewById(R.id.official_value), null, circles.official);
        bindGrid(game, (TextView) findViewById(R.id.game_value), findViewById(R.id.circle_line1), circles.game);

    }

    /**
     * A group with at least one circle gets a fresh adapter and a listener that holds the same
     * list, so a clicked position indexes the circle drawn in that cell. An empty or null group
     * hides the grid and its heading, and also hides its divider when one is given.
     */
    private void bindGrid(MyGridView gird, TextView value, View line, List<Circle> circles) {
        if (circles != null && circles.size() > 0) {
            CircleGridAdapter gameAdapter = new CircleGridAdapter();
            gameAdapter.setItems(circles);
            gird.setAdapter(gameAdapter);
            gird.setOnItemClickListener(new CircleItemClickListener(circles));
        } else {
            gird.setVisibility(View.GONE);
            value.setVisibility(View.GONE);
            try {
                line.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds its own reference to the group list, so a click position maps straight to a circle
     * without going through the adapter.
     */
    class CircleItemClickListener implements AdapterView.OnItemClickListener {
        private List<Circle> circles;

        public CircleItemClickListener(List<Circle> circles) {
            this.circles = circles;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            bundle.putString("id", circles.get(position).id);
            // from is always "2" for launches from this screen; id is the tapped circle's id.
            bundle.putString("from", "2");
            ToastUtils.startActivity(ActivityAllCircles.this, ActivityCircle.class, bundle);
        }
    }

    class CircleGridAdapter extends ListBaseAdapter<Circle> {

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CircleViewHolder holder;
            // Cells are recycled through the view tag, so findViewById runs only when a cell is
            // first inflated.
            if (view == null) {
                view = View.inflate(ActivityAllCircles.this, R.layout.item_all_circles, null);
                holder = new CircleViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.game_img);
                holder.name = (TextView) view.findViewById(R.id.game_name);

                view.setTag(holder);
            } else {
                holder = (CircleViewHolder) view.getTag();
            }

            Circle circle = (Circle) getItem(i);
            holder.name.setText(circle.title);
            // The same drawable is passed for all three placeholder arguments of displayImage.
            getService(ImageLoader.class).displayImage(ActivityAllCircles.this, holder.image, circle.image, R.drawable.play_feixiong_ic, R.drawable.play_feixiong_ic, R.drawable.play_feixiong_ic);
            return view;
        }

        class CircleViewHolder {
            TextView name;
            ImageView image;
        }
    }


}

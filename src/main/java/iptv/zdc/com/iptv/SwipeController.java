package iptv.zdc.com.iptv;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Swiping a row to the left moves it aside and reveals a Delete button behind it. The next tap
 * puts the row back, and when it hits the button it calls onRightClicked(position) first.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    private static final float BUTTON_WIDTH_DP = 100;

    private final SwipeControllerActions actions;
    private RecyclerView.ViewHolder swipedRow = null;

    private final RecyclerView.OnItemTouchListener buttonTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            if (swipedRow == null || event.getActionMasked() != MotionEvent.ACTION_UP) {
                return false;
            }
            RecyclerView.ViewHolder row = swipedRow;
            swipedRow = null;
            int position = row.getAdapterPosition();
            if (buttonRect(row.itemView).contains(event.getX(), event.getY())) {
                actions.onRightClicked(position);
            }
            // The row slides back in either way: the list asks before it deletes anything.
            recyclerView.getAdapter().notifyItemChanged(position);
            return true;
        }
    };

    public SwipeController(SwipeControllerActions actions) {
        this.actions = actions;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        swipedRow = viewHolder;
        RecyclerView recyclerView = (RecyclerView) viewHolder.itemView.getParent();
        recyclerView.removeOnItemTouchListener(buttonTouchListener);
        recyclerView.addOnItemTouchListener(buttonTouchListener);
        recyclerView.invalidate();
    }

    /**
     * Paints the Delete button of the swiped row. The list's item decoration calls this.
     */
    public void onDraw(Canvas c) {
        if (swipedRow == null) {
            return;
        }
        RectF button = buttonRect(swipedRow.itemView);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        c.drawRect(button, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(button.height() / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        c.drawText("Delete", button.centerX(), button.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    private RectF buttonRect(View row) {
        float width = BUTTON_WIDTH_DP * row.getResources().getDisplayMetrics().density;
        return new RectF(row.getRight() - width, row.getTop(), row.getRight(), row.getBottom());
    }
}

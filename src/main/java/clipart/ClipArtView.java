package clipart;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.share.ShareHelper;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.customview.PCButton;
import com.solsalin.christmasgreetingcards.customview.PCImageView;
import com.solsalin.christmasgreetingcards.data.GreetingCardData.ClipArtEntity;
import com.solsalin.christmasgreetingcards.data.LayoutScaler;

import com.nostra13.universalimageloader.core.assist.FailReason;

import androidx.core.content.ContextCompat;

import java.io.Serializable;

public class ClipArtView extends RelativeLayout implements Serializable {
    // Các thành phần UI
    private RelativeLayout container; // Container chứa clipart
    private PCImageView imageView; // ImageView hiển thị hình clipart
    private RelativeLayout parentLayout; // Parent layout chứa clipart
    private PCButton confirmButton, rotateButton, resizeButton, flipButton; // Các nút điều khiển
    private View borderView; // Viền của clipart

    // Quản lý layout template
    private LayoutScaler layoutScaler; // Đối tượng chứa thông tin template, như kích thước layout
    private int layoutWidth, layoutHeight; // Chiều rộng và chiều cao của container khi bắt đầu thay đổi kích thước

    // Xử lý sự kiện listener
    private OnClipArtListener clipArtListener; // Listener xử lý sự kiện click clipart
    private OnClipArtRemoveListener removeListener; // Listener xử lý sự kiện xóa clipart
    private OnClipArtEntityChangeListener entityChangeListener; // Listener xử lý sự kiện thay đổi thuộc tính entity
    private OnClipArtViewXYListener viewXYListener; // Listener xử lý vị trí trung tâm

    // Quản lý hình ảnh
    private Bitmap cachedBitmap; // Bitmap của hình clipart đã load
    private DisplayImageOptions displayOptions; // Tùy chọn hiển thị hình ảnh, dùng trong ImageLoader

    // Các thuộc tính của entity clipart
    private ClipArtEntity entity; // Đối tượng entity chứa thông tin clipart
    private int[] screenSize; // Kích thước màn hình
    private int touchStartX, touchStartY; // Tọa độ bắt đầu khi chạm
    private int centerX, centerY; // Tọa độ trung tâm của clipart
    private int startLeftMargin, startTopMargin; // Giá trị margin bắt đầu
    private float startRotation; // Góc xoay bắt đầu

    // Context
    private Context context; // Context của ứng dụng
    private LayoutInflater inflater; // Dùng để inflate layout

    /**
     * Khởi tạo các thành phần UI và gán sự kiện cho các nút.
     */
    public ClipArtView(Context context, LayoutScaler layoutScaler) {
        super(context);

        // Gán giá trị context và kích thước layout template
        this.context = context;
        this.layoutScaler = layoutScaler;
        screenSize = new ShareHelper(context).getScreenSize();// Lấy kích thước màn hình từ ShareHelper

        container = this; // Khởi tạo container chứa toàn bộ clipart

        // Khởi tạo DisplayImageOptions để hiển thị hình ảnh
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(ContextCompat.getDrawable(context, R.drawable.default_image))  // Hình ảnh mặc định
                .bitmapConfig(Bitmap.Config.ARGB_8888)  // Định dạng Bitmap
                .build();  // Build tùy chọn

        //Giá trị mặc định (không cần thiết nhưng set rõ ràng)
        touchStartX = 0;
        touchStartY=0;
        centerX=0;
        centerY=0;

        // Khởi tạo LayoutInflater và inflate layout của clipart
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.clipart_view, this, true);

        // Ánh xa các phần tử UI
        imageView = (PCImageView) findViewById(R.id.clipart_image);
        imageView.setTag(0);
        confirmButton = (PCButton) findViewById(R.id.confirm_clipArt);
        rotateButton = (PCButton) findViewById(R.id.rotate_clipArt);
        resizeButton = (PCButton) findViewById(R.id.resize_clipArt);
        flipButton = (PCButton) findViewById(R.id.flip_clipArt);
        borderView = findViewById(R.id.border_clipArt); // Viền của clipart

        // Xử lý sự kiện cho việc di chuyển clipart (onTouch)
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (entity.isFreez()) { // Nếu clipart đã đóng băng (freeze), bỏ qua sự kiện
                    // A frozen clipart still forwards a tap on ACTION_DOWN so it can be selected.
                    // Returning false lets the event fall through without starting a drag.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                        container.performClick(); // Gọi sự kiện click nếu clipart đang bị đóng băng
                    }
                    return false;
                }

                // Lấy tham số layout của container
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();

                // Xử lý sự kiện chạm vào clipart
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        container.performClick(); // Gọi sự kiện click

                        showControls(); // Hiển thị điều khiển khi người dùng chạm vào

                        // Tính toán tọa độ bắt đầu di chuyển
                        touchStartX = (int) (event.getRawX() - layoutParams.leftMargin);
                        touchStartY = (int) (event.getRawY() - layoutParams.topMargin);

                        break;

                    case MotionEvent.ACTION_MOVE:
                        hideControlsDimmed(); // Ẩn điều khiển khi người dùng đang di chuyển

                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();

                        parentLayout = (RelativeLayout) ClipArtView.this.getParent(); // Lấy parent layout của clipart

                        // Tính toán các giá trị cho việc snap vào trung tâm
                        final float centerX = parentLayout.getWidth() / 2.0f;
                        final float centerY = parentLayout.getHeight() / 2.0f;
                        final float nodeCenterX = container.getWidth() / 2;
                        final float nodeCenterY = container.getHeight() / 2;

                        // The snap tolerance is 5dp converted to pixels, truncated to whole
                        // pixels. Example: at density 2.75 this is 13 px.
                        float densitySnap = (int) (5 * Resources.getSystem().getDisplayMetrics().density);

                        // Di chuyển clipart nếu nó nằm trong phạm vi parentLayout
                        if (x - touchStartX > -(container.getWidth() / 2) && x - touchStartX < parentLayout.getWidth() - container.getWidth() / 2) {
                            layoutParams.leftMargin = x - touchStartX;

                            // Snap vào trung tâm theo chiều ngang
                            if (layoutParams.leftMargin + nodeCenterX > centerX - densitySnap && layoutParams.leftMargin + nodeCenterX < centerX + densitySnap) {
                                layoutParams.leftMargin = (int) (centerX - nodeCenterX);
                            }
                        }

                        // Di chuyển clipart nếu nó nằm trong phạm vi parentLayout theo chiều dọc
                        if (y - touchStartY > -(container.getHeight() / 2) && y - touchStartY < parentLayout.getHeight() - container.getHeight() / 2) {
                            layoutParams.topMargin = y - touchStartY;

                            // Snap vào trung tâm theo chiều dọc
                            if (layoutParams.topMargin + nodeCenterY > centerY - densitySnap && layoutParams.topMargin + nodeCenterY < centerY + densitySnap) {
                                layoutParams.topMargin = (int) (centerY - nodeCenterY);
                            }
                        }

                        // Kiểm tra nếu đối tượng đã được canh giữa theo trục ngang
                        boolean centeredHorizontal = layoutParams.leftMargin == (int) (centerX - nodeCenterX);

                        // Kiểm tra nếu đối tượng đã được canh giữa theo trục dọc
                        boolean centeredVertical = layoutParams.topMargin == (int) (centerY - nodeCenterY);

                        // Kiểm tra nếu đối tượng đã được canh giữa theo cả hai trục
                        boolean centeredBoth = centeredHorizontal && centeredVertical;

                        // Gửi sự kiện qua viewXYListener
                        if (centeredBoth) {
                            if (viewXYListener != null) {
                                viewXYListener.onCenterBoth(); // Đối tượng đã nằm trong trung tâm cả hai trục
                            }
                        } else if (centeredHorizontal) {
                            if (viewXYListener != null) {
                                viewXYListener.onHorizontalCenter(); // Đối tượng đã nằm trong trung tâm theo trục ngang
                            }
                        } else if (centeredVertical) {
                            if (viewXYListener != null) {
                                viewXYListener.onVerticalCenter(); // Đối tượng đã nằm trong trung tâm theo trục dọc
                            }
                        } else {
                            if (viewXYListener != null) {
                                viewXYListener.onMoved(); // Đối tượng đã bị di chuyển
                            }
                        }

                        // Large negative right and bottom margins stop RelativeLayout from
                        // shrinking or clipping the view when its left or top margin pushes it
                        // past the parent's far edge.
                        layoutParams.rightMargin = -1000;
                        layoutParams.bottomMargin = -1000;
                        container.setLayoutParams(layoutParams);
                        break;

                    case MotionEvent.ACTION_UP:
                        if (viewXYListener != null) {
                            viewXYListener.onMoved(); // Đối tượng đã bị di chuyển
                        }
                        showAllControls(); // Hiển thị tất cả các điều khiển khi người dùng thả tay

                        ClipArtEntity old = null;
                        ClipArtEntity clipArtEntity = null;

                        // Two separate clones are taken so the listener receives an unchanged old
                        // copy and an updated new copy. The live entity is updated only after the
                        // listener is called. If clone throws, the copy stays null and the calls
                        // below fail with a NullPointerException.
                        try {
                            old = (ClipArtEntity) entity.clone(); // Sao chép đối tượng cũ
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                        try {
                            clipArtEntity = (ClipArtEntity) entity.clone(); // Sao chép đối tượng mới
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                        // Cập nhật tham số layout cho bản sao mới
                        clipArtEntity.setParams(layoutParams);

                        // Only a real position change is reported. A tap without movement produces
                        // no change event.
                        if (clipArtEntity.getParams().topMargin != old.getParams().topMargin || clipArtEntity.getParams().leftMargin != old.getParams().leftMargin) {
                            // Thông báo thay đổi thuộc tính đối tượng
                            if (entityChangeListener != null) {
                                entityChangeListener.onEntityChanged(old, clipArtEntity);
                            }
                        }

                        entity.setParams(layoutParams);
                        break;
                }

                container.invalidate(); // Cập nhật container
                return true; // Sự kiện chạm đã được xử lý
            }
        });

        // Xử lý sự kiện khi kéo thả nút resize
        resizeButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (entity.isFreez()) {
                    return entity.isFreez(); // Nếu đối tượng đã khóa (đông cứng), không thực hiện gì
                }

                // Lấy toạ độ x, y của sự kiện chạm
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                // Lấy tham số bố trí của container
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();

                // Unlike the drag handler, these switches use the raw action without ACTION_MASK.
                // A second pointer's events therefore match none of the cases.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Lưu toạ độ bắt đầu
                        touchStartX = x;
                        touchStartY = y;

                        // Lưu kích thước hiện tại của container
                        layoutWidth = container.getWidth();
                        layoutHeight = container.getHeight();

                        // Lấy vị trí của container trên màn hình
                        int[] location = new int[2];
                        container.getLocationOnScreen(location);

                        // Lưu margin bắt đầu của container
                        startLeftMargin = layoutParams.leftMargin;
                        startTopMargin = layoutParams.topMargin;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        hideControlsDimmed(); // Ẩn điều khiển trong khi di chuyển

                        // Tính toán góc giữa điểm bắt đầu và điểm hiện tại
                        float angle = (float) Math.toDegrees(Math.atan2(y - touchStartY, x - touchStartX));
                        if (angle < 0) {
                            angle += 360;
                        }

                        // Tính toán sự thay đổi của toạ độ (deltaX, deltaY)
                        int deltaX = x - touchStartX;
                        int deltaY = y - touchStartY;
                        double dragDist = Math.sqrt(deltaX * deltaX + deltaY * deltaY); // Khoảng cách kéo

                        // Tính toán sự thay đổi X và Y trên mặt phẳng xoay
                        int rotatedDeltaX = (int) (dragDist * Math.cos(Math.toRadians(angle - container.getRotation())));
                        int rotatedDeltaY = (int) (dragDist * Math.sin(Math.toRadians(angle - container.getRotation())));

                        // Tính toán kích thước mới
                        int newLayoutWidth = (int) (layoutWidth + 2 * rotatedDeltaX);
                        int newLayoutHeight = (int) (layoutHeight + 2 * rotatedDeltaY);

                        try {
                            if (layoutScaler != null) {
                                // Nếu có template thì điều chỉnh theo tỷ lệ template
                                if (newLayoutWidth > layoutScaler.getLayoutWidth() / 7 && newLayoutWidth < layoutScaler.getLayoutWidth() + layoutScaler.getLayoutWidth() / 4) {
                                    layoutParams.width = newLayoutWidth;
                                    layoutParams.leftMargin = startLeftMargin - rotatedDeltaX;
                                }
                                // The lower bound for height also uses the template width, while
                                // the upper bound uses the template height.
                                if (newLayoutHeight > layoutScaler.getLayoutWidth() / 7 && newLayoutHeight < layoutScaler.getLayoutHeight() + layoutScaler.getLayoutHeight() / 4) {
                                    layoutParams.height = newLayoutHeight;
                                    layoutParams.topMargin = startTopMargin - rotatedDeltaY;
                                }
                            } else {
                                // Nếu không có template thì chỉ điều chỉnh theo kích thước tối thiểu
                                if (newLayoutWidth > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics())) {
                                    layoutParams.width = newLayoutWidth;
                                    layoutParams.leftMargin = startLeftMargin - rotatedDeltaX;
                                }
                                if (newLayoutHeight > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics())) {
                                    layoutParams.height = newLayoutHeight;
                                    layoutParams.topMargin = startTopMargin - rotatedDeltaY;
                                }
                            }
                        } catch (Exception e) {
                            // Nếu có lỗi, áp dụng giới hạn kích thước mặc định
                            if (newLayoutWidth > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics())) {
                                layoutParams.width = newLayoutWidth;
                                layoutParams.leftMargin = startLeftMargin - rotatedDeltaX;
                            }
                            if (newLayoutHeight > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics())) {
                                layoutParams.height = newLayoutHeight;
                                layoutParams.topMargin = startTopMargin - rotatedDeltaY;
                            }
                        }

                        container.setLayoutParams(layoutParams); // Cập nhật layout của container
                        break;

                    case MotionEvent.ACTION_UP:
                        showAllControls(); // Hiển thị tất cả điều khiển khi thả tay

                        container.performLongClick(); // Gọi sự kiện long click của container
                        v.performClick(); // Thực hiện sự kiện click cho view

                        ClipArtEntity old = null;
                        ClipArtEntity clipArtEntity = null;
                        try {
                            old = (ClipArtEntity) entity.clone(); // Lưu trạng thái cũ của entity
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        try {
                            clipArtEntity = (ClipArtEntity) entity.clone(); // Tạo một bản sao entity mới
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                        // Lưu params của layout cho entity
                        clipArtEntity.setParams(layoutParams);

                        // Thông báo sự kiện thay đổi entity
                        if (entityChangeListener != null) {
                            entityChangeListener.onEntityChanged(old, clipArtEntity);
                        }

                        entity.setParams(layoutParams); // Cập nhật lại params

                        // Log chiều rộng và chiều cao sau khi thay đổi kích thước
                        Log.e("Move", "Width:+" + layoutParams.width + " Height:" + layoutParams.height);
                        Log.d("Move", "Width:+" + entity.getParams().width + " Height:" + entity.getParams().height);
                        break;
                }
                container.invalidate(); // Cập nhật lại view
                return true;
            }
        });

        // Xử lý sự kiện khi người dùng kéo thả nút xoay
        rotateButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (entity.isFreez()) {
                    // Nếu đối tượng bị đóng băng, bỏ qua sự kiện chạm.
                    return entity.isFreez();
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                parentLayout = (RelativeLayout) getParent();
                int[] location = new int[2];
                parentLayout.getLocationOnScreen(location);
                int x = (int) event.getRawX() - location[0];
                int y = (int) event.getRawY() - location[1];
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Lưu trạng thái xoay ban đầu của container.
                        startRotation = container.getRotation();

                        // Tính toán tâm của container dựa trên margin hiện tại và kích thước của container.
                        centerX = layoutParams.leftMargin + getWidth() / 2;
                        centerY = layoutParams.topMargin + getHeight() / 2;

                        // Lưu vị trí ban đầu khi bắt đầu chạm.
                        touchStartX = x - centerX;
                        touchStartY = centerY - y;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        hideControlsDimmed();
                        // Tính toán góc giữa vị trí ban đầu và vị trí mới khi người dùng kéo nút xoay.
                        int delY = centerY - y;
                        // Angle is measured from the ACTION_DOWN vector to the current one, both
                        // taken relative to the clipart center in parent coordinates, with y
                        // flipped so counter-clockwise is positive in math terms. Subtracting the
                        // current angle from the start angle gives a clockwise delta, matching
                        // View.setRotation. Example: start vector (100, 0) at 0°, current vector
                        // (0, 100) at 90° gives 0 - 90 = -90, wrapped to 270.
                        int delAngleExt = (int) (Math.toDegrees(Math.atan2(touchStartY, touchStartX)) - Math.toDegrees(Math.atan2(delY, x - centerX)));
                        if (delAngleExt < 0) {
                            delAngleExt += 360;
                        }

                        container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        // Xoay container mà không cập nhật entity.
                        setRotationAngle((startRotation + delAngleExt) % 360f);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        showAllControls();

                        ClipArtEntity old = null;
                        ClipArtEntity clipArtEntity = null;
                        try {
                            old = (ClipArtEntity) entity.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                        try {
                            clipArtEntity = (ClipArtEntity) entity.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        // Only rotation is copied into the new snapshot. The listener sees the
                        // rotation applied during the gesture, which was not written to the entity
                        // until this point.
                        clipArtEntity.setRotation(container.getRotation());
                        if (entityChangeListener != null) {
                            // Thông báo cho các listener rằng entity đã thay đổi.
                            entityChangeListener.onEntityChanged(old, clipArtEntity);
                        }

                        // Cập nhật giá trị rotation cho entity.
                        entity.setRotation(container.getRotation());
                        break;
                }
                container.invalidate();

                // Trả về true để chỉ ra rằng sự kiện đã được xử lý.
                return true;
            }
        });

        // Gán sự kiện cho nút xác nhận.
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.isFreez()) {
                    return;
                }

                // Nếu có listener, thông báo sự kiện click và xóa.
                if (clipArtListener != null) {
                    // Removal is reported only when a click listener is also set. Without one, the
                    // confirm button does nothing.
                    clipArtListener.onDeleteClick(container);
                    if (removeListener != null) {
                        removeListener.onRemoved(entity, null);
                    }
                }
            }
        });

        // Gán sự kiện cho nút lật (flip).
        flipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipArtEntity old = null;
                ClipArtEntity clipArtEntity = null;
                try {
                    old = (ClipArtEntity) entity.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                try {
                    clipArtEntity = (ClipArtEntity) entity.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // The new snapshot gets the toggled flip, and the listener is called before
                // toggleFlip changes the live entity. The listener still sees the live entity in
                // its old state.
                if (entity.getFlip()) {
                    // Nếu hình đang lật, quay lại trạng thái bình thường.
                    clipArtEntity.setFlip(false);
                } else {
                    // Nếu không lật, tiến hành lật hình.
                    clipArtEntity.setFlip(true);
                }

                if (entityChangeListener != null) {
                    // Thông báo cho các listener về sự thay đổi.
                    entityChangeListener.onEntityChanged(old, clipArtEntity);
                }

                // Gọi hàm toggleFlip để lật hình ảnh.
                toggleFlip();
            }
        });
    }

    /**
     * Hàm điều chỉnh kích thước của hình ảnh sao cho vừa với container, giữ nguyên tỷ lệ và căn giữa hình ảnh.
     */
    private void fitBitmapToContainer(final Bitmap bitmap) {
        // Sử dụng Handler để thực hiện tác vụ sau một khoảng thời gian trễ (500ms).
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Lấy các tham số layout của container.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();

                Log.d("bitmap", "Width:" + bitmap.getWidth() + " Height:" + bitmap.getHeight());

                // Biến để lưu trữ phần dư theo chiều dọc và ngang sau khi điều chỉnh kích thước hình ảnh.
                int remainingVertical = 0, remainingHorizontal = 0;
                int finalWidth = 0, finalHeight = 0;

                // Kiểm tra và điều chỉnh thuật toán theo các điều kiện về kích thước của hình ảnh và container.
                if (container.getWidth() <= container.getHeight()) {
                    if (container.getWidth() < container.getHeight()) {
                        finalWidth = container.getWidth();
                        finalHeight = finalWidth * bitmap.getHeight() / bitmap.getWidth();
                        remainingVertical = container.getHeight() - finalHeight;
                    } else if (bitmap.getWidth() < bitmap.getHeight()) {
                        finalHeight = container.getHeight();
                        finalWidth = finalHeight * bitmap.getWidth() / bitmap.getHeight();
                        remainingHorizontal = container.getWidth() - finalWidth;
                    } else if (bitmap.getWidth() > bitmap.getHeight()) {
                        finalWidth = container.getWidth();
                        finalHeight = finalWidth * bitmap.getHeight() / bitmap.getWidth();
                        remainingVertical = container.getHeight() - finalHeight;
                    } else {
                        finalWidth = container.getWidth();
                        finalHeight = container.getHeight();
                    }
                } else {
                    finalHeight = container.getHeight();
                    finalWidth = finalHeight * bitmap.getWidth() / bitmap.getHeight();
                    remainingHorizontal = container.getWidth() - finalWidth;
                }

                // In ra kích thước sau khi điều chỉnh.
                Log.d("layout", "Width:" + finalWidth + " Height:" + finalHeight);

                // Cập nhật kích thước của container nếu cần.
                if (finalWidth != container.getWidth()) {
                    layoutParams.width = finalWidth;
                }
                if (finalHeight != container.getHeight()) {
                    layoutParams.height = finalHeight;
                }

                // Căn giữa hình ảnh nếu có phần dư theo chiều dọc hoặc ngang.
                if (remainingVertical != 0) {
                    layoutParams.topMargin = layoutParams.topMargin + (remainingVertical / 2);
                    layoutParams.bottomMargin = layoutParams.bottomMargin + (remainingVertical / 2);
                }
                if (remainingHorizontal != 0) {
                    layoutParams.leftMargin = layoutParams.leftMargin + (remainingHorizontal / 2);
                    layoutParams.rightMargin = layoutParams.rightMargin + (remainingHorizontal / 2);
                }

                // Cập nhật các tham số layout cho entity.
                entity.setParams(layoutParams);

                // Cập nhật lại container.
                container.invalidate();
                imageView.setImageBitmap(bitmap);
            }
        }, 500);  // Trễ 500ms trước khi thực hiện tác vụ.
    }

    /**
     * Hàm khôi phục hình ảnh từ entity đã lưu.
     *
     * @param bitmap Hình ảnh cần khôi phục.
     * @param clipArtEntity Thực thể ClipArt chứa thông tin cần thiết.
     */
    private void restoreBitmap(Bitmap bitmap, ClipArtEntity clipArtEntity) {
        entity.setParams(clipArtEntity.getParams());
        container.invalidate();
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Áp dụng các tham số layout cho container.
     */
    private void applyLayout(int width, int height, int leftMargin, int topMargin, float padding) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = width;
        params.height = height;
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        // Negative far-side margins keep RelativeLayout from constraining the view's size against
        // the parent's right and bottom edges.
        params.rightMargin = (int) -padding;
        params.bottomMargin = (int) -padding;
        container.setLayoutParams(params);
        container.invalidate();
        entity.setParams(params);
    }

    /**
     * Cập nhật tham số layout của entity và container.
     */
    private void setParams(RelativeLayout.LayoutParams params) {
        container.setLayoutParams(params);
        container.invalidate();
        entity.setParams(params);
    }

    /**
     * Takes this view off its parent without telling the remove listener: undo and redo call it
     * and keep the history themselves.
     */
    public void removeSelf() {
        if (getParent() != null) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Ẩn các nút điều khiển.
     */
    public void hideControls() {
        confirmButton.setVisibility(INVISIBLE);
        rotateButton.setVisibility(INVISIBLE);
        resizeButton.setVisibility(INVISIBLE);
        flipButton.setVisibility(INVISIBLE);
        borderView.setVisibility(INVISIBLE);
    }

    /**
     * Hiển thị các nút điều khiển.
     */
    public void showControls() {
        confirmButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        resizeButton.setVisibility(VISIBLE);
        flipButton.setVisibility(VISIBLE);
        borderView.setVisibility(VISIBLE);
    }

    /**
     * Lật hình ảnh (flip).
     */
    public void toggleFlip() {
        // Flip is drawn as a 180° turn around the Y axis of the image only, so the border and
        // buttons do not mirror.
        if (entity.getFlip()) {
            imageView.setRotationY(0f);
            entity.setFlip(false);
        } else {
            imageView.setRotationY(180f);
            entity.setFlip(true);
        }
    }

    /**
     * Ẩn các nút điều khiển và làm mờ viền.
     */
    public void hideControlsDimmed() {
        confirmButton.setVisibility(INVISIBLE);
        rotateButton.setVisibility(INVISIBLE);
        resizeButton.setVisibility(INVISIBLE);
        flipButton.setVisibility(INVISIBLE);
        borderView.setAlpha(0.3f);
    }

    /**
     * Trả về trạng thái hiển thị của entity.
     */
    public boolean isEntityVisible() {
        return entity.isVisible();
    }

    /**
     * Gọi sự kiện chọn.
     */
    public void onSelect() {
        if (!entity.isFreez()) {
            if (clipArtListener != null) {
                clipArtListener.onDeleteClick(container);
            }
        }
    }

    /**
     * Đặt góc xoay.
     */
    public void setRotationAngle(float angle) {
        container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        container.setRotation(angle);
        container.invalidate();
    }

    /**
     * Hiển thị tất cả các nút điều khiển.
     */
    public void showAllControls() {
        confirmButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        resizeButton.setVisibility(VISIBLE);
        flipButton.setVisibility(VISIBLE);
        borderView.setVisibility(VISIBLE);
        borderView.setAlpha(1f);
    }

    /**
     * Trả về entity của clipart.
     */
    public ClipArtEntity getClipArtEntity() {
        return entity;
    }

    /**
     * Kiểm tra trạng thái đóng băng của entity.
     */
    public boolean getFreeze() {
        return entity.isFreez();
    }

        /**
     * Lấy hình ảnh từ bộ nhớ cache hoặc tải từ URL.
     */
    public Bitmap getImage() {
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(entity.getUrl(), displayOptions);
        return bitmap;
    }

    /**
     * Trả về độ trong suốt của hình ảnh (opacity) dưới dạng số từ 0-255.
     */
    public int getImageOpacity() {
        // Alpha 0–1 is mapped to 0–255 with rounding. Example: 0.5 gives 128.
        return Math.round(imageView.getAlpha() * 255);
    }

    /**
     * Trả về độ trong suốt của hình ảnh (opacity) dưới dạng số từ 0-1.
     */
    public float getOpacity() {
        return imageView.getAlpha();
    }

    /**
     * Load hình ảnh từ bộ nhớ cache hoặc tải từ URL.
     */
    private void loadImage() {
        // A synchronous load is tried first, possibly from cache. The asynchronous load runs only
        // when that returns null.
        final Bitmap bmp = ImageLoader.getInstance().loadImageSync(entity.getUrl(), displayOptions);
        if (bmp != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (entity.getParams() != null) {
                restoreBitmap(bmp, entity);
            } else {
                fitBitmapToContainer(bmp);
            }
        } else {
            ImageLoader.getInstance().loadImage(entity.getUrl(), displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // Even after the asynchronous load fails, one more synchronous load is
                    // attempted before falling back to the default image.
                    Bitmap bmp = ImageLoader.getInstance().loadImageSync(entity.getUrl(), displayOptions);
                    if (bmp != null) {
                        if (entity.getParams() != null) {
                            restoreBitmap(bmp, entity);
                        } else {
                            fitBitmapToContainer(bmp);
                        }
                    } else {
                        // When no image can be loaded, the placeholder is shown with FIT_CENTER
                        // and the entity is marked editable.
                        entity.setEditable(true);
                        imageView.setImageResource(R.drawable.default_image);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        if (entity.getParams() != null) {
                            restoreBitmap(bitmap, entity);
                        } else {
                            fitBitmapToContainer(bitmap);
                        }
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        entity.setUrl(s);
                        // A successful asynchronous load stores the loaded URL and resets the
                        // effect id to -1.
                        entity.setEffectId(-1);
                        cachedBitmap = bitmap;
                    } else {
                        entity.setEditable(true);
                        imageView.setImageResource(R.drawable.default_image);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }
    }

    /**
     * Cài đặt entity của ClipArtView và hiển thị nó.
     */
    public void setClipArtEntity(ClipArtEntity clipArtEntity) {
        entity = clipArtEntity;
        if (clipArtEntity.getParams() != null) {
            setParams(entity.getParams());
        } else {
            Log.d("AddClipArt", "From height width");
            float left = entity.getX_position();
            float top = entity.getY_position();
            float pad = 0;
            float w = entity.getWidth();
            float h = entity.getHeight();
            // Positions of 0 or 25 and sizes of 0 or 50 are treated as unset. A position is then
            // replaced by the line_width dimension, offset by a 12dp pad. A size becomes screen
            // width divided by 3.5. Example: a 1080 px screen gives 308 px.
            if (left == 0 || left == 25) {
                pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
                left = (int) getResources().getDimension(R.dimen.line_width);
            }
            if (top == 0 || top == 25) {
                pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
                top = (int) getResources().getDimension(R.dimen.line_width);
            }
            w = (w == 0 || w == 50) ? (int) (screenSize[0] / 3.5) : w;
            h = (h == 0 || h == 50) ? (int) (screenSize[0] / 3.5) : h;
            // The pad is subtracted from the margins and given as negative right and bottom
            // margins. If only one of left and top was unset, the pad still shifts both.
            applyLayout((int) w, (int) h, (int) (left - pad), (int) (top - pad), pad);
        }
        loadImage();
        setRotationAngle(entity.getRotation());
        if (!entity.getFlip()) {
            imageView.setRotationY(0f);
        } else {
            imageView.setRotationY(180f);
        }
        setVisible(entity.isVisible());
    }

    /**
     * Cài đặt entity theo template.
     */
    public void setClipArtEntityTemplate(ClipArtEntity clipArtEntity) {
        entity = clipArtEntity;
        if (clipArtEntity.getParams() != null) {
            setParams(entity.getParams());
        } else {
            float left = entity.getX_position();
            float top = entity.getY_position();
            // Template placement uses the stored position and size exactly as they are, with no
            // default substitution and no pad.
            int pad = 0;
            float w = entity.getWidth();
            float h = entity.getHeight();
            applyLayout((int) w, (int) h, (int) (left - pad), (int) (top - pad), pad);
        }
        loadImage();
    }

    /**
     * Đặt màu sắc cho hình ảnh.
     */
    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        int col = Color.parseColor(color);
        setColor(col);
    }

    /**
     * Cài đặt trạng thái đóng băng của entity.
     */
    public void setFreeze(boolean isFreez) {
        entity.setFreez(isFreez);
        // Freezing hides the controls. Unfreezing does not show them again.
        if (entity.isFreez()) {
            hideControls();
        }
    }

    /**
     * Cài đặt listener cho sự kiện thay đổi entity.
     */
    public void setOnClipArtEntityChangeListener(OnClipArtEntityChangeListener clipArtEntityChangeListener) {
        this.entityChangeListener = clipArtEntityChangeListener;
    }

    /**
     * Cài đặt listener cho sự kiện nhấp vào ClipArt.
     */
    public void setOnClipArtListner(OnClipArtListener clipArtListner) {
        this.clipArtListener = clipArtListner;
    }

    /**
     * Cài đặt listener cho sự kiện xóa ClipArt.
     */
    public void setOnClipArtRemoveListener(OnClipArtRemoveListener onClipArtRemoveListener) {
        removeListener = onClipArtRemoveListener;
    }

    /**
     * Cài đặt listener cho sự kiện di chuyển trên trục X hoặc Y.
     */
    public void setOnClipArtViewXYListener(OnClipArtViewXYListener viewXYListener) {
        this.viewXYListener = viewXYListener;
    }

    /**
     * Cài đặt kiểu hiển thị của hình ảnh.
     */
    public void setScaleType(ImageView.ScaleType type) {
        imageView.setScaleType(type);
    }

    /**
     * Cài đặt trạng thái hiển thị của entity.
     */
    public void setVisible(boolean isVisible) {
        entity.setVisible(isVisible);
        // GONE rather than INVISIBLE, so a hidden clipart takes no layout space and receives no
        // touches.
        if (entity.isVisible()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Đặt màu sắc cho hình ảnh.
     */
    public void setColor(int color) {
        // This requires a drawable to be set. With no image, getDrawable returns null and the call
        // fails.
        imageView.getDrawable().setColorFilter(null);
        Drawable drawable = imageView.getDrawable();
        // Each output channel is the average of R, G and B plus the chosen color's component,
        // tinting a grayscale version while keeping alpha. Example: a mid-gray 120 pixel tinted
        // with red 200 becomes a red channel of about 319, clamped to 255.
        float[] mat = new float[]{
                0.33f, 0.33f, 0.33f, 0, Color.red(color),
                0.33f, 0.33f, 0.33f, 0, Color.green(color),
                0.33f, 0.33f, 0.33f, 0, Color.blue(color),
                0, 0, 0, 1, 0};
        drawable.setColorFilter(new ColorMatrixColorFilter(mat));
        imageView.setTag(color);
        container.performLongClick();
        // The color is stored as #RRGGBB. The mask drops alpha, so 0x80FF0000 is stored as
        // #FF0000.
        entity.setColor(String.format("#%06X", (0xFFFFFF & color)));
    }

    /**
     * Interface xử lý sự kiện di chuyển của ClipArt.
     */
    public interface OnClipArtViewXYListener {
        void onCenterBoth();
        void onHorizontalCenter();
        void onVerticalCenter();
        void onMoved();
    }

    /**
     * Interface xử lý sự kiện thay đổi entity.
     */
    public interface OnClipArtEntityChangeListener {
        void onEntityChanged(ClipArtEntity oldEntity, ClipArtEntity newEntity);
    }

    /**
     * Interface xử lý sự kiện xóa ClipArt.
     */
    public interface OnClipArtRemoveListener {
        void onRemoved(ClipArtEntity oldEntity, ClipArtEntity newEntity);
    }

    /**
     * Interface xử lý sự kiện nhấp vào ClipArt.
     */
    public interface OnClipArtListener {
        void onDeleteClick(View view);
    }
}

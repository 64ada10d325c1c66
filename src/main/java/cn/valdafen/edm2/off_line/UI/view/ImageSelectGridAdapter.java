/*
 * Backs a picture-picker grid in a RecyclerView. Below selectMax pictures, and outside preview
 * mode, it adds one trailing "add" cell after the last picture. getItemCount and getItemViewType
 * decide whether that extra cell exists, and onBindViewHolder draws either the add icon or a
 * picture with its delete button and click handler. Deleting a picture changes pictureList in
 * place and tells the change listener before the item is removed. Additions reach the list only
 * through AddItem or setSelectList, and neither notifies the RecyclerView.
 */
package cn.valdafen.edm2.off_line.UI.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.off_line.entity.ImageSelectItem;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectGridAdapter extends RecyclerView.Adapter<ImageSelectGridAdapter.ViewHolder> {

    /**
     * View type of the trailing add cell; every other position uses TYPE_PICTURE.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;

    /**
     * setSelectList stores the caller's list by reference, so deletions made here also shrink the
     * list the caller holds.
     */
    private List<ImageSelectItem> pictureList = new ArrayList<>();
    private LayoutInflater layoutInflater;

    /**
     * Once pictureList reaches this size, getItemCount stops adding the trailing add cell.
     */
    private int selectMax = 8;

    private boolean isPreview;//是否是预览模式

    protected OnItemClickListener onItemClickListener;
    private OnPictureChangedListener onPictureChangedListener;//添加和删除回调接口

    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setSelectList(List<ImageSelectItem> pictureList) {
        this.pictureList = pictureList;
    }

    public List<ImageSelectItem> getPictureListItems() {
        return this.pictureList;
    }

    /**
     * Builds a new list of paths, skipping items whose download flag is set, so only locally
     * chosen pictures are returned.
     */
    public List<String> getPictureList() {
        List<String> list = new ArrayList<>();
        for (ImageSelectItem item : this.pictureList) {
            if (!item.getIsdownload()) {
                list.add(item.getPath());
            }
        }
        return list;
    }


    /**
     * Appends without a notify call and without checking selectMax, so the caller has to refresh
     * the adapter and respect the limit.
     */
    public void AddItem(ImageSelectItem path) {
        this.pictureList.add(path);
    }

    /**
     * 获取大小
     */
    @Override
    public int getItemCount() {

        // Example: 3 pictures, selectMax 8, not previewing gives 4 cells, and position 3 is the
        // add cell; with 8 pictures, or in preview, the count is just the list size.
        if (pictureList.size() < selectMax && !isPreview) {
            return pictureList.size() + 1;
        }
        return pictureList.size();
    }

    /**
     * 决定item类型
     */
    @Override
    public int getItemViewType(int position) {
        if (isShowAddItem(position)) {
            // 最后一个为添加按钮
            return TYPE_CAMERA;
        } else {
            // 图片
            return TYPE_PICTURE;
        }
    }

    public ImageSelectGridAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ImageSelectGridAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = layoutInflater.inflate(R.layout.item_upload_picture, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Picture indices run from 0 to size-1, so only the extra trailing position equals size; when
     * no extra cell is counted, this position is never bound.
     */
    private boolean isShowAddItem(int position) {
        int size = pictureList.size();
        return position == size;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        //少于最大张数，显示继续添加的图标
        if (getItemViewType(position) == TYPE_CAMERA && !isPreview) {
            viewHolder.imgSelectPicture.setImageResource(R.mipmap.ic_add_image);
            viewHolder.imgSelectPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPictureChangedListener != null) {
                        onPictureChangedListener.onAddPicClick();
                    }
                }
            });
            // INVISIBLE rather than GONE keeps the cell the same size as picture cells.
            viewHolder.llDelete.setVisibility(View.INVISIBLE);
        } else {
            if (isPreview) {
                viewHolder.llDelete.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.llDelete.setVisibility(View.VISIBLE);
                viewHolder.llDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time because earlier deletions shift
                        // items; a position captured at bind time could point at the wrong
                        // picture.
                        int index = viewHolder.getAdapterPosition();
                        // 这里有时会返回-1造成数据下标越界
                        if (index != RecyclerView.NO_POSITION) {
                            // The listener runs while the item is still in pictureList, so it can
                            // look up the picture at index.
                            if (onPictureChangedListener != null) {
                                onPictureChangedListener.onRemovePicClick(index);
                            }
                            pictureList.remove(index);
                            notifyItemRemoved(index);
                            // Below selectMax again, so the add cell comes back at the end.
                            if (pictureList.size() == selectMax - 1) {
                                // Example with selectMax 8: deleting one of 8 pictures leaves 7,
                                // and the add cell is inserted at position 7.
                                notifyItemInserted(pictureList.size());
                            }
                            // Rebinds the cells from index onward so their click handlers and
                            // positions match the shifted list.
                            notifyItemRangeChanged(index, pictureList.size());
                        }
                    }
                });
            }
            // Reached only for picture positions, so position is within 0..size-1.
            ImageSelectItem item = pictureList.get(position);
            // Type 1 loads from a file path; any other type loads a resource id. The application
            // context ties Glide's request to the app lifecycle instead of an activity.
            if (item.getType() == 1) {
                Glide.with(MyApplication.getApplication().getApplicationContext())
                        .load(item.getPath())
                        .into(viewHolder.imgSelectPicture);
            } else {
                Glide.with(MyApplication.getApplication().getApplicationContext())
                        .load(item.getResid())
                        .into(viewHolder.imgSelectPicture);
            }

            // Downloaded items hide the delete button even though it was just made visible and
            // given a listener above.
            if (item.getIsdownload()) {
                viewHolder.llDelete.setVisibility(View.INVISIBLE);
            }

            // Downloaded items get no item-click handler here; the listener is read again inside
            // onClick because it may be replaced after binding.
            if (onItemClickListener != null && !item.getIsdownload()) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            int index = viewHolder.getAdapterPosition();
                            onItemClickListener.onItemClick(index, v);
                        }
                    }
                });
            }
        }
    }

    /**
     * Caches the image and delete views inflated from item_upload_picture.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgSelectPicture;
        LinearLayout llDelete;

        public ViewHolder(View view) {
            super(view);
            imgSelectPicture = view.findViewById(R.id.imgSelectPicture);
            llDelete = view.findViewById(R.id.llDelete);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * 设置Item点击监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * onAddPicClick fires from the add cell; onRemovePicClick receives the adapter position just
     * before that item is removed.
     */
    public interface OnPictureChangedListener {
        void onAddPicClick();

        void onRemovePicClick(int index);
    }

    public void setOnPictureChangedListener(OnPictureChangedListener onPictureChangedListener) {
        this.onPictureChangedListener = onPictureChangedListener;
    }
}

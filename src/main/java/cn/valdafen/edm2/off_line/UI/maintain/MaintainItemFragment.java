/*
 * Shows and edits one maintenance item of an offline maintenance task, loaded from and saved back
 * to OfflineMaintainTaskSaveFile by record id and item id. onCreateView reads the arguments built
 * by get, binds the views, then loads the item and fills the views by its type. Numeric items
 * (type 1) use a text box checked against lower and upper limits, choice items use labels compared
 * with the compliant option, and text-choice items (type 3) use both. New photos come from the
 * album or the camera and share one grid adapter with the item's reference images. saveData
 * reloads the item, copies the view state into it, marks it abnormal or not and persists it,
 * returning false when a required value or photo is absent.
 */
package cn.valdafen.edm2.off_line.UI.maintain;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.SimpelTextWacher;
import cn.valdafen.edm2.off_line.UI.view.ImageSelectGridAdapter;
import cn.valdafen.edm2.off_line.entity.ImageAtm;
import cn.valdafen.edm2.off_line.entity.ImageSelectItem;
import cn.valdafen.edm2.off_line.entity.maintainTask.MaintainItem;
import cn.valdafen.edm2.off_line.entity.maintainTask.MaintainTask;
import cn.valdafen.edm2.off_line.file.OfflineMaintainTaskSaveFile;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.WaterMask;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.donkingliang.labels.LabelsView;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class MaintainItemFragment extends Fragment {
    /**
     * Holds reference images first and user photos after them, and is rebuilt by initAttachment
     * whenever attachments change. Its getPictureList is what saveData stores as the item's
     * attachments.
     */
    private ImageSelectGridAdapter pictureAdapter;
    private TextView tv_name, tv_module_name, tv_not_null, tv_remarks , tv_photo_text , tv_item_state ,tv_limit;
    private LinearLayout ll_must_photo, group_is_erases ;
    private EditText edit_value, edit_treating_record ,edit_item_remark;

    private SwitchCompat switch_is_erases;
    private LinearLayout group_treating_record;
    /**
     * Both are -1 when the argument is absent. onCreateView skips loading when itemId is -1, and
     * together they are the key for every read and write in OfflineMaintainTaskSaveFile.
     */
    private Long recordId, itemId;
    private RecyclerView upload_picture_layout;

    /**
     * Set by getItem, and null until initDatas runs or when the store has no such item. The text
     * watcher, the photo callbacks and saveData all read it.
     */
    private MaintainItem maintainItem;

    /**
     * True opens the album picker for new photos; false opens the camera only.
     */
    private Boolean isAllowChoosePhoto;

    private LabelsView labels_reference_is_abnormal;

    /**
     * Label texts in display order; getSelectIndex maps stored values to positions in this list.
     * It is built from reference_value split on "/", or fixed to the two entries 正常 and 异常 for
     * type 3.
     */
    private List<String> optionList = new ArrayList<>();

    /**
     * Matched by substring, not equality: with "合格/良好" here, labels "合格" and "良好" both count as
     * compliant (see isCorrectOption).
     */
    private String correctOption;//合规的选项值

    /**
     * Packs the arguments into a Bundle set with setArguments, so the fragment can be recreated
     * with them. is_allow_choose_photo picks album or camera when adding photos.
     */
    public static MaintainItemFragment get(long taskId, long recordId, long itemId, boolean isAllowChoosePhoto) {
        MaintainItemFragment fragment = new MaintainItemFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("task_id", taskId);
        bundle.putLong("record_id", recordId);
        bundle.putLong("item_id", itemId);
        bundle.putBoolean("is_allow_choose_photo", isAllowChoosePhoto);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_maintain_item, container, false);
        //获取参数
        initArgs();
        //初始化UI
        initViews(view);

        // Without an item id nothing is loaded, and the fragment shows the layout as inflated.
        if (itemId != -1L) {
            //初始化数据
            initDatas();
            // For numeric items, the edit_value watcher fired by setText in initDatas has already
            // set the state label. setupViews would then hide group_is_erases, because a numeric
            // item has no selected labels, so it is skipped for type 1.
            if (maintainItem == null || maintainItem.getType() != 1) {
                setupViews();
            }
        }

        return view;
    }

    /**
     * Missing keys fall back to -1 for the ids and false for the photo flag.
     */
    private void initArgs() {
        Bundle bundle = getArguments();
        recordId = bundle.getLong("record_id", -1);
        itemId = bundle.getLong("item_id", -1);
        isAllowChoosePhoto = bundle.getBoolean("is_allow_choose_photo", false);
    }

    private void initViews(View view) {
        tv_name = view.findViewById(R.id.tv_name);
        tv_module_name = view.findViewById(R.id.tv_module_name);
        tv_not_null = view.findViewById(R.id.tv_not_null);
        ll_must_photo = view.findViewById(R.id.ll_must_photo);
        tv_photo_text = view.findViewById(R.id.tv_photo_text);
        tv_item_state = view.findViewById(R.id.tv_item_state);
        tv_limit = view.findViewById(R.id.tv_limit);
        tv_remarks = view.findViewById(R.id.tv_remarks);
        group_is_erases = view.findViewById(R.id.group_is_erases);
        group_treating_record = view.findViewById(R.id.group_treating_record);
        edit_value = view.findViewById(R.id.edit_value);
        edit_treating_record = view.findViewById(R.id.edit_treating_record);
        edit_item_remark = view.findViewById(R.id.edit_item_remark);
        labels_reference_is_abnormal = view.findViewById(R.id.labels_reference_is_abnormal);

        switch_is_erases = view.findViewById(R.id.switch_is_erases);
        switch_is_erases.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shows the treating-record input only while the erase switch is on; setupViews
                // applies the same rule when it refreshes from the labels.
                group_treating_record.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });


        upload_picture_layout = view.findViewById(R.id.upload_picture_layout);
        labels_reference_is_abnormal.setSelectType(LabelsView.SelectType.MULTI);

        edit_value.addTextChangedListener(new SimpelTextWacher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Any exception, such as a null maintainItem before initDatas has run, is caught
                // and printed, and the state label is left as it was.
                try {
                    if (maintainItem.getType() == 1 || maintainItem.getType() == 3) {//数字 文本
                        if (StringUtils.isEmpty(s)) {
                            // For types 1 and 3, an empty box hides the state label. A non-empty
                            // type 3 value shows the label without changing its text or colour.
                            tv_item_state.setVisibility(View.GONE);
                        } else {
                            tv_item_state.setVisibility(View.VISIBLE);
                            // isDoubleOrFloat lets partial input through, such as "-" or "1.2.3".
                            // isAbnormal parses with isDouble, so such text shows 正常. Example with
                            // limits 0 and 10: "12" shows 异常 in red plus the erase group, while
                            // "5" shows 正常 in blue and hides the group.
                            if (maintainItem.getType() == 1 && isDoubleOrFloat(s.toString())) {
                                boolean isAbnormal = isAbnormal(s.toString());
                                if (isAbnormal) {
                                    tv_item_state.setText("异常");
                                    tv_item_state.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.state_red));
                                } else {
                                    tv_item_state.setText("正常");
                                    tv_item_state.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.state_blue));
                                }
                                group_is_erases.setVisibility(isAbnormal ? View.VISIBLE : View.GONE);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        //使用前先设置方向和列数
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4, 1, false);
        // Grid of 4 columns, vertical (orientation 1), not reversed.
        upload_picture_layout.setLayoutManager(manager);
        //创建适配器
        pictureAdapter = new ImageSelectGridAdapter(getActivity());
        //1.将图片的相关设置交给adapter来管理
        pictureAdapter.setSelectMax(9); //需要几张图片就传几
        upload_picture_layout.setAdapter(pictureAdapter);
        // Tapping an image opens showGallery over the user attachments; the tapped position is not
        // passed on.
        pictureAdapter.setOnItemClickListener(new ImageSelectGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                showGallery();
            }
        });
        //2.将对图片集合的操作交给adapter处理
        pictureAdapter.setOnPictureChangedListener(new ImageSelectGridAdapter.OnPictureChangedListener() {
            // The add cell opens the album when isAllowChoosePhoto is true, otherwise the camera.
            // Removals are not copied into maintainItem here; saveData takes the attachments from
            // the adapter.
            @Override
            public void onAddPicClick() {
                if (isAllowChoosePhoto) {
                    showAlbum(getActivity());
                } else {
                    OpenCamara(getContext());
                }
            }

            @Override
            public void onRemovePicClick(int position) {
            }
        });

    }


    /**
     * 获取维修项
     */
    private void getItem() {
        // Replaces maintainItem with whatever the store returns for recordId and itemId. saveData
        // calls this first, then rewrites every edited field from the views and the adapter.
        maintainItem = OfflineMaintainTaskSaveFile.getInstance().queryMaintainItem(recordId, itemId);
    }

    /**
     * 初始化 附件
     */
    private List<ImageSelectItem> initAttachment() {
        // Needs maintainItem to be set. Reference images go first with isdownload true, and user
        // attachments follow with isdownload false. When the task can't be found no reference
        // images are added, but user attachments still are.
        List<ImageSelectItem> list = new ArrayList<>();
        MaintainTask task = OfflineMaintainTaskSaveFile.getInstance().queryMaintainTaskByID(recordId);
        if (task != null) {
            Boolean isdownloadatm = task.getIsdownloadatm();

            if (maintainItem.getRequire_photo_atms() != null) {
                for (ImageAtm imageAtm : maintainItem.getRequire_photo_atms()) {
                    ImageSelectItem item = new ImageSelectItem();
                    item.setIsdownload(true);

                    // A reference image shows its local file (type 1) only when the task's
                    // attachments were downloaded and this image has a local path. Otherwise the
                    // not-downloaded placeholder resource is shown (type 0).
                    if (isdownloadatm && imageAtm.getLocal_file_path() != null) {
                        item.setPath(imageAtm.getLocal_file_path());
                        item.setType(1);
                    } else {
                        item.setResid(R.mipmap.picnotdownload);
                        item.setType(0);
                    }
                    list.add(item);
                }
            }
        }

        List<String> attachments = maintainItem.getAttachments();
        if (attachments != null) {
            for (String image_path : attachments) {
                ImageSelectItem item = new ImageSelectItem();
                item.setIsdownload(false);
                item.setPath(image_path);
                item.setType(1);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Everything below depends on the stored item; if it is missing, the views keep their
        // inflated state.
        getItem();
        if (maintainItem != null) {

            // Preview is turned off, and the grid gets reference images plus attachments before
            // any field is filled.
            pictureAdapter.setPreview(false);
            pictureAdapter.setSelectList(initAttachment());
            pictureAdapter.notifyDataSetChanged();

            tv_module_name.setText(maintainItem.getModule_name());
            tv_name.setText(maintainItem.getCate());
            tv_remarks.setText(maintainItem.getContent_text());
            tv_remarks.setVisibility(StringUtils.isEmpty(maintainItem.getContent_text()) ? View.GONE : View.VISIBLE);
            tv_not_null.setVisibility(maintainItem.isRequire_fill() ? View.VISIBLE : View.GONE);
            // The photo hint shows when a photo is required always or only when abnormal. With the
            // abnormal flag set, its text becomes the abnormal-only wording, even if require_photo
            // is also set.
            ll_must_photo.setVisibility(maintainItem.isRequire_photo() || maintainItem.isRequire_photo_abnormal() ? View.VISIBLE : View.GONE);

            if (maintainItem.isRequire_photo_abnormal()) {
                tv_photo_text.setText("异常时必须拍照");
            }

            // is_erases is nullable, and only a stored 1 turns the switch on. If that changes its
            // state, the listener shows the treating-record group.
            switch_is_erases.setChecked(maintainItem.getIs_erases() != null && maintainItem.getIs_erases() == 1);
            edit_treating_record.setText(maintainItem.getTreating_record());
            edit_item_remark.setText(maintainItem.getRemark());
            if (maintainItem.getReference_value() != null) {
                // Example: reference_value "A/B/C" gives three labels A, B and C in that order.
                optionList = Arrays.asList(maintainItem.getReference_value().split("/"));
            }
            correctOption = maintainItem.getCorrect_option();

            int type = maintainItem.getType();//类型：1录入 2选择 3文本选择
            // Text-choice items ignore reference_value and correct_option. Their labels are 正常 and
            // 异常, with 正常 as the compliant one.
            if (type == 3) {
                optionList = new ArrayList<>();
                optionList.add("正常");
                optionList.add("异常");
                correctOption = "正常";//默认正常
            }


            if (optionList != null) {
                // Each label's data is its own text, so getSelectLabelDatas returns the selected
                // texts that isCorrectOption and saveData compare.
                labels_reference_is_abnormal.setLabels(optionList, (label, position, data) -> data);
            }

            labels_reference_is_abnormal.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
                @Override
                public void onLabelClick(TextView label, Object data, int selected) {

                    // A selection mixing compliant and non-compliant labels is rejected as a
                    // whole: all selections are cleared and the state, erase and treating-record
                    // areas are hidden.
                    if (!isCanSelect()) {
                        UIHelper.showToast(getContext(), "不能同时选择正常和异常选项");
                        labels_reference_is_abnormal.clearAllSelect();

                        //隐藏UI
                        tv_item_state.setVisibility(View.GONE);
                        group_is_erases.setVisibility(View.GONE);
                        group_treating_record.setVisibility(View.GONE);

                    } else {
                        setupViews();
                        //是否选择了正常选项
                        if (isSelectNormalOption()) {
                            // Picking a compliant label saves at once with from 3, which
                            // suppresses the missing-data toast. Only a save that returns true
                            // moves the hosting OfflineMaintainItemActivity on via nextOrSave(1,
                            // true). A non-compliant pick only refreshes the views.
                            boolean flag = saveData(3);
                            if (flag) {
                                FragmentActivity activity = getActivity();
                                if (activity instanceof OfflineMaintainItemActivity) {
                                    OfflineMaintainItemActivity maintainItemActivity = (OfflineMaintainItemActivity) activity;
                                    maintainItemActivity.nextOrSave(1, true);
                                }
                            }
                        }
                    }
                }
            });

            if (type == 1) {//1：数值
                edit_value.setVisibility(View.VISIBLE);
                labels_reference_is_abnormal.setVisibility(View.GONE);
                // setText here fires the edit_value watcher, which colours the state label for the
                // restored value.
                edit_value.setText(maintainItem.getValue());
                edit_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                // Shows the range as "(lower~upper)", for example "(0~10)".
                tv_limit.setText("("+maintainItem.getLower_limit() +"~"+ maintainItem.getUpper_limit()+")");
            } else if (type == 3) {//文本选择
                edit_value.setVisibility(View.VISIBLE);
                labels_reference_is_abnormal.setVisibility(View.VISIBLE);


                edit_value.setText(maintainItem.getValue());

                // Only text_options, a single stored label, is reselected; the typed value was
                // restored into edit_value above.
                if (!StringUtils.isEmpty(maintainItem.getText_options())) {
                    List<String> selectValue = new ArrayList<>();
                    selectValue.add(maintainItem.getText_options());
                    List<Integer> select = new ArrayList<>();
                    for (int i = 0; i < selectValue.size(); i++) {
                        select.add(getSelectIndex(selectValue.get(i)));
                    }
                    // getSelectIndex gives -1 for a stored value that is no longer among the
                    // labels.
                    labels_reference_is_abnormal.setSelects(select);
                }

            } else {//其他：选择
                edit_value.setVisibility(View.GONE);
                labels_reference_is_abnormal.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(maintainItem.getValue())) {
                    List<String> selectValue;
                    // Several stored choices are joined by "/" (see saveData). With labels A, B
                    // and C, a value "A/C" reselects positions 0 and 2.
                    if (maintainItem.getValue().contains("/")) {
                        selectValue = Arrays.asList(maintainItem.getValue().split("/"));
                    } else {
                        selectValue = new ArrayList<>();
                        selectValue.add(maintainItem.getValue());
                    }
                    if (selectValue != null) {
                        List<Integer> select = new ArrayList<>();
                        for (int i = 0; i < selectValue.size(); i++) {
                            select.add(getSelectIndex(selectValue.get(i)));
                        }
                        labels_reference_is_abnormal.setSelects(select);
                    }
                }
            }
        }
    }


    private void showAlbum(final Context context) {
        // Themes the picker with the app colour, then allows multiple choice of up to 8 images,
        // with an in-picker camera and 3 columns.
        Widget widget = Widget.newLightBuilder(context)
                .title(getString(R.string.choose_photo))
                .statusBarColor(ContextCompat.getColor(getActivity(), R.color.app_main_color))
                .toolBarColor(ContextCompat.getColor(getActivity(), R.color.app_main_color))
                .navigationBarColor(ContextCompat.getColor(getActivity(), R.color.app_main_color))
                .build();

        Album.image(context)
                .multipleChoice()
                .camera(true)
                .columnCount(3)
                .selectCount(8)
                .widget(widget)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        // Paths are appended to the item's attachments and the whole adapter list
                        // is rebuilt, so reference images stay in front.
                        if (maintainItem.getAttachments() == null) {
                            maintainItem.setAttachments(new ArrayList<>());
                        }
                        for (AlbumFile albumFile : result) {
                            String path = albumFile.getPath();
                            if (path != null) {
                                maintainItem.getAttachments().add(path);
                            }
                        }
                        pictureAdapter.setSelectList(initAttachment());
                        pictureAdapter.notifyDataSetChanged();
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                        UIHelper.showToast(context, "取消选择");
                    }
                })
                .start();
    }

    private void showGallery() {
        // Previews only the user attachments, with checking disabled; the result and cancel
        // callbacks do nothing.
        ArrayList<String> imgList = new ArrayList<>();
        imgList.addAll(maintainItem.getAttachments());
        Album.gallery(MaintainItemFragment.this)
                .checkedList(imgList)
                .checkable(false)
                .onResult(new Action<ArrayList<String>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<String> result) {
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                    }
                }).start();
    }


    final private void OpenCamara(final Context context) {
        // The name is a second-resolution timestamp with a JPEG extension, placed in the first
        // app-specific external files directory. The file is created empty before the camera
        // writes to it.
        String fileName = String.format("%s.%s", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())), "JPEG");
        // 拍照保存路径
        String path = ContextCompat.getExternalFilesDirs(MyApplication.getApplication(), null)[0].getAbsolutePath();
        File outputFile = new File(path + "/" + fileName);
        // 使用FileUtils来判断文件是否存在，没有就创建
        FileUtils.createOrExistsFile(outputFile);

        Album.camera(context)
                .image() // Image capture.
                .filePath(outputFile.getAbsolutePath()) // Set the path to which the photo taken is saved.
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {

                        // The photo goes to WaterMask with a compression quality from GlobalData
                        // for this file. Only then is its path appended and the grid rebuilt.
                        int compressQuality = GlobalData.getInstance().getCompressQuality(result);
                        WaterMask.AddMultiWatermark(context, "", result, false, compressQuality);

                        if (maintainItem.getAttachments() == null) {
                            maintainItem.setAttachments(new ArrayList<>());
                        }
                        maintainItem.getAttachments().add(result);
                        pictureAdapter.setSelectList(initAttachment());
                        pictureAdapter.notifyDataSetChanged();
                    }

                })

                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                        UIHelper.showToast(context, getString(R.string.cancel_photo));
                    }
                })
                .start();
    }

    /**
     * 按选择的选项刷新状态标签和整改、处理措施区域；未选择时标签保留原文字
     */
    private void setupViews() {
        // No selection counts as normal here, so the erase group is hidden while the state label
        // is still made visible.
        boolean isAbnormal = isSelectAbnormalOption();
        tv_item_state.setVisibility(View.VISIBLE);
        if (!labels_reference_is_abnormal.getSelectLabelDatas().isEmpty()) {
            tv_item_state.setText(isAbnormal ? "异常" : "正常");
            tv_item_state.setBackgroundColor(ContextCompat.getColor(getContext(), isAbnormal ? R.color.state_red : R.color.state_blue));
        }
        group_is_erases.setVisibility(isAbnormal ? View.VISIBLE : View.GONE);
        group_treating_record.setVisibility(switch_is_erases.isChecked() ? View.VISIBLE : View.GONE);
    }


    /**
     * 判断选择项是否满足可以操作
     */
    private boolean isCanSelect() {
        // Example with correctOption "A": selecting A and B returns false as soon as both kinds
        // are seen. An empty selection returns true.
        List<String> select = labels_reference_is_abnormal.getSelectLabelDatas();
        if (select != null) {
            boolean isSelectCorrectOption = false, isSelectErrorOption = false;
            for (String s : labels_reference_is_abnormal.getSelectLabelDatas()) {
                if (isCorrectOption(s)) {
                    isSelectCorrectOption = true;
                } else {
                    isSelectErrorOption = true;
                }

                if (isSelectCorrectOption && isSelectErrorOption) {//已选择了正常和异常选项
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * 当前条目是否选择了异常
     */
    private boolean isSelectAbnormalOption() {
        // Any label not contained in correctOption makes the item abnormal. When correctOption is
        // empty, every selected label counts as abnormal.
        List<String> selectLabelDatas = labels_reference_is_abnormal.getSelectLabelDatas();
        if (selectLabelDatas != null) {
            for (String string : selectLabelDatas) {
                if (!isCorrectOption(string)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 当前条目是否选择了正常选项
     */
    private boolean isSelectNormalOption() {
        // When correctOption is empty this is false for every selection, so label clicks never
        // trigger the automatic save.
        List<String> selectLabelDatas = labels_reference_is_abnormal.getSelectLabelDatas();
        if (selectLabelDatas != null) {
            for (String string : selectLabelDatas) {
                if (isCorrectOption(string)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 当前选择值的 索引位置
     */
    private int getSelectIndex(String str) {
        // Exact match only, and the first hit wins. Returns -1 when the value is not a label or no
        // options exist.
        if (optionList == null) {
            return -1;
        }
        for (int j = 0; j < optionList.size(); j++) {
            if (optionList.get(j).equals(str)) {
                return j;
            }
        }
        return -1;
    }



    /**
     * 当前的值是否是合规值
     */
    private boolean isCorrectOption(String str) {
        // Empty input on either side is never compliant. With correctOption "正常", "正常" is
        // compliant and "异常" is not. A joined value like "A/B" is compliant only if that whole
        // string occurs in correctOption.
        if (StringUtils.isEmpty(correctOption) || StringUtils.isEmpty(str)) {
            return false;
        }
        return correctOption.contains(str);
    }



    /**
     * 维修项名
     */
    public String getName() {
        // Returns the module name, or "" before the item is loaded.
        if (maintainItem!= null){
            return maintainItem.getModule_name();
        }else{
            return "";
        }
    }

    /**
     * 保存维修项设置
     */
    public boolean saveData(int from) {
        // Reloads the item so the stored copy is the base; every field saved below comes from the
        // views or the adapter. Needs the item to exist in the store.
        getItem();
        //获取 值
        Boolean isAbnormal = true;
        // isAbnormal starts as true and only changes when a value is judged. With nothing to
        // judge, is_abnormal is stored as null while this local stays true, so saveData(Boolean,
        // String) keeps the erase fields.
        String value = "";//数据值
        if (maintainItem.getType() == 1) {
            value = edit_value.getText().toString();
            // Type 1: text that doesn't parse, e.g. "-", leaves is_abnormal null. "12" with upper
            // limit 10 sets it to 1.
            if (StringUtils.isEmpty(value) || !isDouble(value)) {
                maintainItem.setIs_abnormal(null);
            }else{
                //判断是否异常
                isAbnormal = isAbnormal(value);
                maintainItem.setIs_abnormal(isAbnormal ? 1 : 0);
            }

        }else if (maintainItem.getType() == 3) {
            value = edit_value.getText().toString();

            List<String> selectLabelDatas = labels_reference_is_abnormal.getSelectLabelDatas();
            // Type 3 stores the first selected label as text_options and judges that label, while
            // value stays the typed text. Selecting 异常 gives is_abnormal 1.
            if (selectLabelDatas.size() > 0){
                String s = selectLabelDatas.get(0);

                maintainItem.setText_options(s);

                //判断是否异常
                isAbnormal = isAbnormal(s);
                maintainItem.setIs_abnormal(isAbnormal ? 1 : 0);

            }else {
                maintainItem.setIs_abnormal(null);
            }
        }else {
            // Types 2 and others join the selected labels with "/", so A and B give "A/B", and
            // judge the joined string.
            for (String s : labels_reference_is_abnormal.getSelectLabelDatas()) {
                if (StringUtils.isEmpty(value)) {
                    value = s;
                } else {
                    value += "/" + s;
                }
            }

            if (!StringUtils.isEmpty(value)) {
                //判断是否异常
                isAbnormal = isAbnormal(value);
                maintainItem.setIs_abnormal(isAbnormal ? 1 : 0);
            }else{
                maintainItem.setIs_abnormal(null);
            }
        }




        // isMissing is false when the value is optional and empty. Otherwise it equals isAbnormal,
        // including the default true when nothing could be judged.
        Boolean isMissing = (!maintainItem.isRequire_fill() && StringUtils.isEmpty(value)) ? false : isAbnormal;
        // True when a required value is empty, regardless of photos.
        Boolean isMustPhoto = maintainItem.isRequire_fill() && StringUtils.isEmpty(value);//填空必填，没有填空值
        // A photo is needed when the item always requires one, or when it requires one for
        // abnormal results and isMissing holds. It counts as missing when the adapter has no
        // picture items.
        Boolean isMissingPhoto = (maintainItem.isRequire_photo() || (isMissing && maintainItem.isRequire_photo_abnormal())) && pictureAdapter.getPictureListItems().size() == 0;



        // Incomplete data is still saved, so partial input is kept, but false is returned.
        // Example: a required item with an empty value is stored with is_has_deal 0 and the call
        // returns false.
        if (isMustPhoto || isMissingPhoto) {
            // from 3 is the automatic save after a label click, which stays silent.
            if (from != 3){
                ToastUtils.showLong(R.string.must_write_item);
            }
            saveData(isAbnormal, value);
            return false;
        }

        return saveData(isAbnormal, value);
    }

    private boolean saveData(Boolean isAbnormal, String value) {
        //记录值
        maintainItem.setValue(value);
        // is_has_deal follows only the value. A type 3 item with a label picked but empty text is
        // stored as not dealt with, though its time is still set below.
        maintainItem.setIs_has_deal( StringUtils.isEmpty(value) ? 0 : 1);

        // The time is stamped as "yyyy-MM-dd HH:mm:ss" when there is a value or a judgment;
        // otherwise the loaded time is kept.
        if (!StringUtils.isEmpty(value) || maintainItem.getIs_abnormal() != null) {
            maintainItem.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        }

        // The erase switch and treating record are kept only for abnormal or unjudged results.
        // Normal results clear them to null and "".
        if (isAbnormal) {
            maintainItem.setIs_erases(switch_is_erases.isChecked() ? 1 : 0);
            maintainItem.setTreating_record(edit_treating_record.getText().toString());
        }
        else {
            maintainItem.setIs_erases(null);
            maintainItem.setTreating_record("");
        }
        maintainItem.setRemark(edit_item_remark.getText().toString());

        // Attachments come from the adapter, so the grid's list replaces whatever the reloaded
        // item held.
        List<String> img = pictureAdapter.getPictureList();
        maintainItem.setAttachments(img);

        // The boolean from updateMaintainItem is the result of the whole save.
        return OfflineMaintainTaskSaveFile.getInstance().updateMaintainItem(recordId, maintainItem);
    }


    /**
     * 是否异常
     */
    private boolean isAbnormal(String value) {
        // Example with lower "0" and upper "10": 12 and -1 are abnormal, and 5 is not. A limit
        // that does not parse, including null (isDouble returns false), is not checked.
        if (maintainItem.getType() == 1) {//数值
            if (!StringUtils.isEmpty(value) && isDouble(value)) {
                double values = Double.parseDouble(value);
                boolean isAbnormal = false;
                if (isDouble(maintainItem.getUpper_limit())) {
                    isAbnormal |= values > Double.parseDouble(maintainItem.getUpper_limit());
                }
                if (isDouble(maintainItem.getLower_limit())) {
                    isAbnormal |= values < Double.parseDouble(maintainItem.getLower_limit());
                }
                return isAbnormal;
            }
            return false;
        } else if (maintainItem.getType() == 2 || maintainItem.getType() == 3) {
            // Type 2 and 3 values are abnormal when non-empty and not contained in correctOption.
            // Any other type is never abnormal.
            return !StringUtils.isEmpty(value) && !isCorrectOption(value);

        } else {
            return false;
        }
    }

    /**
     * 判断字符串是否为数字
     *
     * @param str 判断的字符串
     * @return true or false
     */
    private boolean isDouble(String str) {
        // Accepts whatever Double.parseDouble does, such as "1e3" or " 5 ". null and "" return
        // false.
        try {
            Double.parseDouble(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //是否是数字或者浮点数
    public  boolean isDoubleOrFloat(String str) {
    // An optional sign, then any mix of digits and dots, so "", "-" and "1.2.3" all match.
    // isDouble decides actual parsing.
    Pattern isDoublePattern = Pattern.compile("^[-\\+]?[.\\d]*$");
    return isDoublePattern.matcher(str).matches();
}




}

/*
 * Shows one patrol or spot-check item in an offline form and writes the operator's answer back to
 * local storage. The host builds it through get, which stores the task, record and item ids in the
 * arguments. onCreateView loads the item, fills the views and wires listeners. Afterwards the
 * value input, the option labels and the photo grid drive setupViews, which shows the
 * normal/abnormal tag, the rectification group and the abnormal-level group. saveData reloads the
 * item from its store, copies the screen state into it, checks the required-field and
 * required-photo rules and persists it through OfflineSaveFile (itemType 1) or
 * OfflinePatrolSpotCheckSaveFile (any other itemType).
 */
package cn.valdafen.edm2.off_line.UI.patrol;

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

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.SimpelTextWacher;
import cn.valdafen.edm2.off_line.UI.view.ImageSelectGridAdapter;
import cn.valdafen.edm2.off_line.entity.ImageAtm;
import cn.valdafen.edm2.off_line.entity.ImageSelectItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolTask;
import cn.valdafen.edm2.off_line.file.OfflinePatrolSpotCheckSaveFile;
import cn.valdafen.edm2.off_line.file.OfflineSaveFile;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.WaterMask;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.donkingliang.labels.LabelsView;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 项目巡查
 */
public class PatrolItemFragment extends Fragment {

    /**
     * Grid of photo thumbnails; its adapter's picture list is what saveData stores as the item's
     * local attachments.
     */
    private RecyclerView upload_picture_layout;//上传图片列表
    private ImageSelectGridAdapter pictureAdapter;

    private TextView tv_name;//名称
    private TextView tv_not_null;//不能为空

    private TextView tv_item_state;//状态
    private TextView tv_limit;//限制
    private EditText edit_value;//检测值
    private LabelsView labels_reference_is_abnormal;//判断是否异常

    /**
     * Read once when the fragment is constructed; when false, the abnormal-level group stays
     * hidden in every branch below, even for an abnormal item.
     */
    private Boolean isAbnormal_level = GlobalData.getInstance().isAbnormal_level();//是否使用异常等级
    private LabelsView labels_abnormal_level;//异常等级
    private LinearLayout group_abnormal_level;//异常等级
    private LinearLayout group_treating_record;//处理措施
    private SwitchCompat switch_is_erases;//是否整改
    private EditText edit_treating_record;//处理措施
    private EditText edit_item_remark;//巡查项备注

    private TextView tv_remarks;//备注
    private LinearLayout ll_must_photo;//必须拍照
    private TextView tv_photo_text;//必须拍照文字
    private LinearLayout group_is_erases;//是否整改

    /**
     * Labels offered for selection: the item's reference_value split on "/", or the fixed pair
     * 正常/异常 for types 3 and above.
     */
    private List<String> optionList = new ArrayList<>();
    private List<String> optionLevelList = new ArrayList<>();
    /**
     * Text that selected labels are matched against by substring in isCorrectOption; a label found
     * inside it counts as normal.
     */
    private String correctOption;//正确选项

    private PatrolItem patrolItem;

    /**
     * All three ids default to -1 when the argument is missing; itemId -1 makes onCreateView skip
     * loading and filling the views.
     */
    private Long taskId;//任务id
    private Long recordId;//巡查记录id
    private Long itemId;//巡查项id
    private int itemType;//项目类型（1：巡查；2：点检）
    private Boolean isAllowChoosePhoto;//是否允许选择已拍摄照片

    /**
     * Puts every value into the argument bundle rather than fields, so the values come back
     * through initArgs when the system recreates the fragment.
     */
    public static PatrolItemFragment get(long task_id,
                                         long record_id,
                                         long item_id,
                                         boolean isAllowChoosePhoto,
                                         int itemType) {
        PatrolItemFragment fragment = new PatrolItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("item_type", itemType);
        bundle.putLong("task_id", task_id);
        bundle.putLong("record_id", record_id);
        bundle.putLong("item_id", item_id);
        bundle.putBoolean("is_allow_choose_photo", isAllowChoosePhoto);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before initDatas and setupViews, because those write into the views
        // and the picture adapter it creates.
        View view = inflater.inflate(R.layout.fragment_patrol_item, container, false);
        initArgs();
        initViews(view);
        // With no item id the layout is returned empty, and patrolItem stays null.
        if (itemId != -1) {
            initDatas();
            setupViews();
        }

        return view;
    }

    /**
     * Fallbacks mirror the factory: itemType 1, ids -1, and photo choosing from the album off.
     */
    private void initArgs() {
        itemType = getArguments().getInt("item_type", 1);
        taskId = getArguments().getLong("task_id", -1L);
        recordId = getArguments().getLong("record_id", -1L);
        itemId = getArguments().getLong("item_id", -1L);
        isAllowChoosePhoto = getArguments().getBoolean("is_allow_choose_photo", false);
    }

    /**
     * Binds views and registers listeners only; none of these listeners run until the user acts,
     * so they may use patrolItem, which initDatas loads later.
     */
    private void initViews(View view) {
        tv_name = view.findViewById(R.id.tv_name);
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
        labels_abnormal_level = view.findViewById(R.id.labels_abnormal_level);
        group_abnormal_level = view.findViewById(R.id.group_abnormal_level);
        switch_is_erases = view.findViewById(R.id.switch_is_erases);
        // The treating-record box appears only while "rectify" is switched on; setupViews applies
        // the same rule after loading.
        switch_is_erases.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                group_treating_record.setVisibility(isChecked ?
                        View.VISIBLE : View.GONE);
            }
        });
        upload_picture_layout = view.findViewById(R.id.upload_picture_layout);

        // Several reference labels may be chosen at once; isCanSelect later rejects a mix of
        // normal and abnormal ones.
        labels_reference_is_abnormal.setSelectType(LabelsView.SelectType.MULTI);
        // Exactly one level can be picked and a pick cannot be cleared by tapping it again.
        labels_abnormal_level.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);

        // Live feedback while typing; the numeric check applies only to type 1, while type 3
        // merely shows or hides the state tag.
        edit_value.addTextChangedListener(new SimpelTextWacher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                try {
                    // Any exception in this block, including one from patrolItem being null, is
                    // printed and ignored so typing never crashes the screen.
                    if (patrolItem.getType() == 1 || patrolItem.getType() == 3) {
                        if (StringUtils.isEmpty(s)) {
                            tv_item_state.setVisibility(View.GONE);
                        } else {
                            tv_item_state.setVisibility(View.VISIBLE);
                            // The regex pre-check lets partial input such as "-" or "." through;
                            // isAbnormal then parses with Double and treats unparsable text as
                            // normal.
                            if (patrolItem.getType() == 1 && isDoubleOrFloat(s.toString())) {
                                boolean flag = isAbnormal(s.toString());
                                if (flag) {
                                    tv_item_state.setText("异常");
                                    tv_item_state.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.state_red));
                                } else {
                                    tv_item_state.setText("正常");
                                    tv_item_state.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.state_blue));
                                }
                                // Rectification and level groups follow the range check, so typing
                                // 12 against limits 0~10 reveals both, and 10 hides them again.
                                group_is_erases.setVisibility((flag ?
                                        View.VISIBLE : View.GONE));
                                group_abnormal_level.setVisibility(isAbnormal_level && flag ?
                                        View.VISIBLE : View.GONE);
                                labels_abnormal_level.setVisibility(isAbnormal_level && flag ?
                                        View.VISIBLE : View.GONE);

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        //图片选择
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        // Four thumbnails per row; the adapter is limited to nine pictures.
        upload_picture_layout.setLayoutManager(manager);
        pictureAdapter = new ImageSelectGridAdapter(getActivity());
        upload_picture_layout.setAdapter(pictureAdapter);
        pictureAdapter.setSelectMax(9);

        pictureAdapter.setOnItemClickListener(new ImageSelectGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                showGallery();
            }

        });

        pictureAdapter.setOnPictureChangedListener(new ImageSelectGridAdapter.OnPictureChangedListener() {
            @Override
            public void onRemovePicClick(int position) {
                // Keeps the in-memory item's local attachments equal to what remains in the grid
                // after a removal.
                patrolItem.setLocal_attachments(pictureAdapter.getPictureList());
            }

            @Override
            public void onAddPicClick() {
                // The per-task flag decides between the album picker, which also has a camera, and
                // the camera alone.
                if (isAllowChoosePhoto) {
                    showAlbum(getActivity());
                } else {
                    OpenCamara(getContext());
                }
            }
        });
    }

    /**
     * Replaces patrolItem with a fresh copy from storage, so any unsaved change held only in the
     * object is lost; saveData relies on this and then rewrites every field from the views.
     */
    private void getItem() {
        if (itemType == 1) {
            patrolItem = OfflineSaveFile.getInstance().queryPatrolItem(taskId, recordId, itemId);
        } else {
            patrolItem = OfflinePatrolSpotCheckSaveFile.getInstance().queryPatrolItem(recordId, itemId);
        }
    }

    /**
     * Builds the grid contents: the item's server attachments first, then its local photos, so
     * local photo positions follow all server ones.
     */
    private List<ImageSelectItem> initAttachment() {
        List<ImageSelectItem> imageList = new ArrayList<>();
        // The task's download flag is looked up only in OfflineSaveFile by taskId; when no task is
        // found, server attachments are left out entirely.
        PatrolTask task = OfflineSaveFile.getInstance().queryPatrolTaskByID(taskId);
        if (task != null) {
            Boolean isdownloadatm = task.getIsdownloadatm();
            if (patrolItem.getAttachments() != null) {
                for (ImageAtm imageAtm : patrolItem.getAttachments()) {
                    ImageSelectItem image = new ImageSelectItem();
                    image.setIsdownload(true);
                    // A server attachment shows its local file only when the task has downloaded
                    // attachments and a path exists; otherwise it shows the not-downloaded
                    // placeholder with type 0.
                    if (isdownloadatm && imageAtm.getLocal_file_path() != null) {
                        image.setPath(imageAtm.getLocal_file_path());
                        image.setType(1);
                    } else {
                        image.setResid(R.mipmap.picnotdownload);
                        image.setType(0);
                    }
                    imageList.add(image);
                }
            }
        }
        // Local photos are marked not-downloaded (isdownload false), which is how the adapter
        // tells them apart from server images.
        for (String picPath : patrolItem.getLocal_attachments()) {
            ImageSelectItem image = new ImageSelectItem();
            image.setIsdownload(false);
            image.setPath(picPath);
            image.setType(1);
            imageList.add(image);
        }
        return imageList;
    }

    /**
     * Loads the item and fills every view from it; the label list and correctOption must be set
     * before getSelectIndex is used further down.
     */
    private void initDatas() {
        getItem();
        if (patrolItem != null) {
            // Preview mode is switched off so taps on thumbnails go to the item-click listener,
            // which opens showGallery.
            pictureAdapter.setPreview(false);
            pictureAdapter.setSelectList(initAttachment());
            pictureAdapter.notifyDataSetChanged();

            tv_name.setText(patrolItem.getName());
            //备注
            tv_remarks.setText(patrolItem.getRemark());
            tv_remarks.setVisibility(StringUtils.isEmpty(patrolItem.getRemark()) ? View.GONE : View.VISIBLE);
            tv_not_null.setVisibility(patrolItem.isRequire_fill() ? View.VISIBLE : View.GONE);
            ll_must_photo.setVisibility(patrolItem.isRequire_photo() || patrolItem.isRequire_photo_abnormal() ? View.VISIBLE : View.GONE);
            if (patrolItem.isRequire_photo_abnormal()) {
                tv_photo_text.setText("异常时必须拍照");
            }
            // is_erases is an Integer flag; only the value 1 turns the switch on, and null or 0
            // leave it off.
            switch_is_erases.setChecked(patrolItem.getIs_erases() != null && patrolItem.getIs_erases() == 1);
            edit_treating_record.setText(patrolItem.getTreating_record());
            edit_item_remark.setText(patrolItem.getItem_remark());

            // Options come from the reference value, so "好/坏" gives the labels 好 and 坏; a null
            // reference value keeps the empty list.
            if (patrolItem.getReference_value() != null) {
                optionList = Arrays.asList(patrolItem.getReference_value().split("/"));
            }

            correctOption = patrolItem.getCorrect_option();

            // Label order fixes the mapping used on both load and save: index 0 一般 is level 3,
            // index 1 严重 is level 2, index 2 紧急 is level 1.
            optionLevelList = new ArrayList();
            optionLevelList.add("一般");
            optionLevelList.add("严重");
            optionLevelList.add("紧急");

            labels_abnormal_level.setLabels(optionLevelList, new LabelsView.LabelTextProvider<String>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, String data) {
                    return data;
                }
            });


            // Converts a stored level back to a label index as 3 - level: level 1 selects index 2
            // (紧急), level 3 selects index 0 (一般); levels outside 1..3 select nothing.
            Integer savedLevel = patrolItem.getLevel();
            if (savedLevel != null && savedLevel >= 1 && savedLevel <= 3) {
                labels_abnormal_level.setSelects(new int[]{3 - savedLevel});
            }

            // From type 3 upward the reference value is ignored and a fixed normal/abnormal pair
            // is used, with 正常 as the correct option.
            int type = patrolItem.getType();
            if (type >= 3) {
                optionList = new ArrayList<>();
                optionList.add("正常");
                optionList.add("异常");
                correctOption = "正常";
            }

            // The list is already non-null here (either the initial empty list or one built
            // above), so labels are always set, possibly to none.
            if (optionList != null) {
                labels_reference_is_abnormal.setLabels(optionList, new LabelsView.LabelTextProvider<String>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, String data) {
                        return data;
                    }
                });
            }

            // Each tap re-checks the whole selection; a tap that yields only correct options saves
            // immediately with action 3, which suppresses the incomplete-item toast.
            labels_reference_is_abnormal.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
                @Override
                public void onLabelClick(TextView label, Object data, int position) {
                    //选择正常和异常选项互斥
                    if (!isCanSelect()) {
                        // A mixed selection is cleared completely and every abnormal-related group
                        // is hidden, leaving the item as if nothing were chosen.
                        UIHelper.showToast(getContext(), "不能同时选择正常和异常选项");
                        labels_reference_is_abnormal.clearAllSelect();
                        tv_item_state.setVisibility(View.GONE);
                        group_is_erases.setVisibility(View.GONE);
                        group_abnormal_level.setVisibility(View.GONE);
                        labels_abnormal_level.setVisibility(View.GONE);
                        group_treating_record.setVisibility(View.GONE);
                    } else {
                        // Runs before the save so the tag and groups reflect the new selection
                        // even when the save reports the item incomplete.
                        setupViews();
                        // isSelectNormalOption is true when any correct option is chosen; after
                        // isCanSelect passed, that means every chosen option is correct.
                        if (isSelectNormalOption()) {
                            if (saveData(3)) {
                                // The host is told to move on only when the save returned true and
                                // the host is an OfflinePatrolItemActivity.
                                FragmentActivity activity = getActivity();
                                if (activity instanceof OfflinePatrolItemActivity) {
                                    ((OfflinePatrolItemActivity) activity).nextOrSave(1, true);
                                }
                            }

                        }
                    }
                }
            });
            // Type 1 is a numeric reading: free text input, no option labels, and the limits shown
            // next to it.
            if (type == 1) {
                edit_value.setVisibility(View.VISIBLE);
                labels_reference_is_abnormal.setVisibility(View.GONE);

                edit_value.setText(patrolItem.getValue());
                edit_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                // Builds the range hint from the two limits, for example lower 0 and upper 10
                // gives "(0~10)" and only a lower 5 gives "(5~)".
                String lowerLimit = patrolItem.getLower_limit() == null ? "" : patrolItem.getLower_limit();
                String upperLimit = patrolItem.getUpper_limit() == null ? "" : patrolItem.getUpper_limit();
                String limit = "(" + lowerLimit + "" + "~" + upperLimit + ")";

                // With neither limit set, no hint is shown at all rather than "(~)".
                if (StringUtils.isEmpty(lowerLimit) && StringUtils.isEmpty(upperLimit)) {
                    limit = "";
                }
                tv_limit.setText(limit);
            } else if (type == 2) {
                edit_value.setVisibility(View.GONE);
                labels_reference_is_abnormal.setVisibility(View.VISIBLE);

                // Type 2 restores the saved value, a "/"-joined list of chosen labels, by
                // selecting each label's index.
                if (!StringUtils.isEmpty(patrolItem.getValue())) {
                    List itemSelectLabelList = null;
                    // A value such as "好/坏" becomes two labels; a value without "/" is a single
                    // label.
                    if (patrolItem.getValue().contains("/")) {
                        itemSelectLabelList = Arrays.asList(patrolItem.getValue().split("/"));
                    } else {
                        itemSelectLabelList = new ArrayList<>();
                        itemSelectLabelList.add(patrolItem.getValue());
                    }

                    if (itemSelectLabelList != null) {
                        List<Integer> selectIndexList = new ArrayList<>();
                        // Labels no longer among the options give index -1; any exception from
                        // selecting such an index is swallowed so loading continues.
                        for (int i = 0; i < itemSelectLabelList.size(); i++) {
                            selectIndexList.add(getSelectIndex((String) itemSelectLabelList.get(i)));
                        }
                        try {
                            if (!selectIndexList.isEmpty()) {
                                labels_reference_is_abnormal.setSelects(selectIndexList);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            } else {
                edit_value.setVisibility(View.VISIBLE);
                labels_reference_is_abnormal.setVisibility(View.VISIBLE);

                edit_value.setText(patrolItem.getValue());
                // Type 3 and above show both the text value and the option labels; the chosen
                // label is restored from text_options.
                if (!StringUtils.isEmpty(patrolItem.getText_options())) {
                    List itemSelectLabelList = new ArrayList<>();
                    itemSelectLabelList.add(patrolItem.getText_options());

                    List<Integer> selectIndexList = new ArrayList<>();
                    for (int i = 0; i < itemSelectLabelList.size(); i++) {
                        selectIndexList.add(getSelectIndex((String) itemSelectLabelList.get(i)));
                    }

                    labels_reference_is_abnormal.setSelects(selectIndexList);
                } else {
                    //没有文本选项时，已处理的项根据是否异常选择对应选项
                    Integer ItemIsHasDeal = patrolItem.getIs_has_deal();
                    // Without a saved text option, a handled item maps is_abnormal onto the fixed
                    // pair: 1 selects index 1 (异常), any other value index 0 (正常).
                    if (ItemIsHasDeal != null && ItemIsHasDeal == 1) {
                        Integer ItemIsAbnormal = patrolItem.getIs_abnormal();
                        if (ItemIsAbnormal != null) {
                            labels_reference_is_abnormal.setSelects(new int[]{ItemIsAbnormal == 1 ? 1 : 0});
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the album with its built-in camera for up to eight picks; selected paths are appended
     * to the item's local attachments and the grid is rebuilt from initAttachment.
     */
    private void showAlbum(final Context context) {
        //自定义相册UI
        Widget widget = Widget.newLightBuilder(context)
                .title(getString(R.string.choose_photo))
                .statusBarColor(ContextCompat.getColor(getActivity(), R.color.app_main_color))
                .toolBarColor(ContextCompat.getColor(getActivity(), R.color.app_main_color))
                .navigationBarColor(ContextCompat.getColor(getActivity(), R.color.app_main_color))
                .build();

        //打开相册，相册也带相机
        Album.image(context)
                .multipleChoice()
                .camera(true)
                .columnCount(3)
                .selectCount(8)
                .widget(widget)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(ArrayList<AlbumFile> result) {
                        // Files without a path are skipped; picks are not watermarked here, unlike
                        // camera shots in OpenCamara.
                        for (AlbumFile albumFile : result) {
                            String path = albumFile.getPath();
                            if (path != null) {
                                //处理图片
                                patrolItem.getLocal_attachments().add(path);
                            }
                        }
                        // Rebuilding from initAttachment keeps server attachments ahead of the new
                        // local photos.
                        pictureAdapter.setSelectList(initAttachment());
                        pictureAdapter.notifyDataSetChanged();
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(String result) {
                        UIHelper.showToast(context, "取消选择");
                    }
                }).start();
    }

    /**
     * Shows the item's local photos in a read-only viewer; server attachments are not included and
     * both callbacks do nothing.
     */
    private void showGallery() {
        ArrayList<String> checkedList = new ArrayList<>();
        checkedList.addAll(patrolItem.getLocal_attachments());
        Album.gallery(this)
                .checkedList(checkedList)
                .checkable(false)
                .onResult(new Action<ArrayList<String>>() {
                    @Override
                    public void onAction(ArrayList<String> result) {
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(String result) {
                    }
                })
                .start();
    }

    /**
     * Takes one photo into the app's first external files directory, named by the capture time
     * plus ".JPEG" in the pattern yyyyMMddHHmmss.
     */
    private void OpenCamara(Context context) {

        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = df.format(new Date(System.currentTimeMillis()));
        String timestamp = time + ".JPEG";

        // Index 0 is the primary external files directory for the application context; the file is
        // created beforehand so the camera writes to a known path.
        File[] dirList = ContextCompat.getExternalFilesDirs(MyApplication.getApplication(), null);
        String storageDirectory = dirList[0].getAbsolutePath();
        File cameraFile = new File(storageDirectory + "/" + timestamp);
        FileUtils.createOrExistsFile(cameraFile);
        Album.camera(context)
                .image()
                .filePath(cameraFile.getAbsolutePath())
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(String result) {
                        //处理图片
                        int compressQuality = GlobalData.getInstance().getCompressQuality(result);
                        // The watermark is applied to the saved file, with a compression quality
                        // chosen for that file, before its path is added to the item.
                        WaterMask.AddMultiWatermark(context, "", result, false, compressQuality);
                        patrolItem.getLocal_attachments().add(result);
                        pictureAdapter.setSelectList(initAttachment());
                        pictureAdapter.notifyDataSetChanged();
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(String result) {
                        UIHelper.showToast(context, getString(R.string.cancel_photo));
                    }
                })
                .start();
    }

    /**
     * Derives the state tag and the visibility of the abnormal-related groups from the current
     * label selection and, for type 1, the typed value.
     */
    private void setupViews() {
        Boolean isAbnormalOption = isSelectAbnormalOption();
        if (isAbnormalOption != null) {
            if (isAbnormalOption) {
                tv_item_state.setVisibility(View.VISIBLE);
                tv_item_state.setText("异常");
                tv_item_state.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.state_red));
            } else {
                tv_item_state.setVisibility(View.VISIBLE);
                tv_item_state.setText("正常");
                tv_item_state.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.state_blue));
            }
        } else {
            // With no label chosen the tag is made visible but its text and colour are left as
            // they were.
            tv_item_state.setVisibility(View.VISIBLE);
        }

        // Type 1 judges abnormality by the numeric range of the input text; other types by whether
        // a non-correct label is selected, with no selection counting as normal.
        Boolean isAbnormal = patrolItem != null && patrolItem.getType() == 1
                ? isAbnormal(edit_value.getText().toString())
                : isAbnormalOption != null && isAbnormalOption;
        group_is_erases.setVisibility((isAbnormal ?
                View.VISIBLE : View.GONE));
        group_abnormal_level.setVisibility(isAbnormal_level && isAbnormal ?
                View.VISIBLE : View.GONE);
        labels_abnormal_level.setVisibility(isAbnormal_level && isAbnormal ?
                View.VISIBLE : View.GONE);
        // The treating record is shown purely from the switch, regardless of the abnormal result.
        group_treating_record.setVisibility(switch_is_erases.isChecked() ?
                View.VISIBLE : View.GONE);
    }

    /**
     * 判断选择的正常和异常选项是否冲突
     *
     * @return
     */
    private boolean isCanSelect() {
        // Walks the selected labels and stops as soon as both a correct and a non-correct one have
        // been seen; an empty or null selection is always allowed.
        List list = labels_reference_is_abnormal.getSelectLabelDatas();
        Boolean isCorrect = false;
        Boolean isNotCorrect = false;
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String itemName = (String) it.next();
                if (isCorrectOption(itemName)) {
                    isCorrect = true;
                } else {
                    isNotCorrect = true;
                }
                if (isCorrect && isNotCorrect) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns null for no selection, true if any selected label is not a correct option, and false
     * when every selected label is correct.
     */
    private Boolean isSelectAbnormalOption() {
        List list = labels_reference_is_abnormal.getSelectLabelDatas();
        if (list != null) {
            list = labels_reference_is_abnormal.getSelectLabelDatas();
            if (list.isEmpty()) {
                return null;
            }
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String itemName = (String) it.next();
                if (!isCorrectOption(itemName)) {
                    return true;
                }
            }
            return false;
        }
        return null;
    }

    /**
     * True as soon as one selected label is a correct option; no selection gives false.
     */
    private boolean isSelectNormalOption() {
        List list = labels_reference_is_abnormal.getSelectLabelDatas();
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String itemName = (String) it.next();
                if (isCorrectOption(itemName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取选项在集合中的下标
     *
     * @param word 选项
     * @return 选项下标
     */
    private int getSelectIndex(String word) {
        // Exact string comparison against the current options; a word not found, such as a renamed
        // option, gives -1.
        if (optionList == null) return -1;
        for (int i = 0; i < optionList.size(); i++) {
            if (optionList.get(i).equals(word)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Substring test, so with correctOption "正常/良好" both 正常 and 良好 count as correct; empty input
     * or an empty correctOption is never correct.
     */
    private boolean isCorrectOption(String options) {
        if (StringUtils.isEmpty(correctOption) || StringUtils.isEmpty(options)) {
            return false;
        }
        return correctOption.contains(options);
    }

    /**
     * Returns an empty string while no item is loaded, for example when the fragment was created
     * with item id -1.
     */
    public String getName() {
        if (patrolItem != null) {
            return patrolItem.getName();
        }
        return "";
    }

    /**
     * Returns true only when the item is complete and the store update succeeds; an incomplete
     * item is still written, but false is returned and, unless f_action is 3, a toast asks for the
     * missing fields.
     */
    public boolean saveData(int f_action) {
        // Reloads from storage first so the object written back reflects the stored item plus the
        // values read from the views below.
        getItem();
        Boolean isAbnormal = true;
        String value = "";
        // Type 2 stores the chosen labels joined by "/" as the value, for example 好 and 坏 give
        // "好/坏"; no selection leaves is_abnormal null.
        if (patrolItem.getType() == 2) {
            List<String> list = labels_reference_is_abnormal.getSelectLabelDatas();
            if (!list.isEmpty()) {
                for (String item : list) {
                    if (StringUtils.isEmpty(value)) {
                        value = item;
                    } else {
                        value = value + "/" + item;
                    }
                }
                if (StringUtils.isEmpty(value)) {
                    patrolItem.setIs_abnormal(null);
                } else {
                    isAbnormal = isSelectAbnormalOption();
                    patrolItem.setIs_abnormal(isAbnormal ? 1 : 0);
                }
            } else {
                isAbnormal = null;
                patrolItem.setIs_abnormal(null);
            }
        } else if (patrolItem.getType() == 1) {
            value = edit_value.getText().toString();
            // A type 1 value counts only when it parses as a double; then is_abnormal is 1 outside
            // the limits and 0 inside them.
            if (!StringUtils.isEmpty(value) && isDouble(value)) {
                isAbnormal = isAbnormal(value);
                patrolItem.setIs_abnormal(isAbnormal ? 1 : 0);
            } else {
                patrolItem.setIs_abnormal(null);
            }
        } else {
            value = edit_value.getText().toString();
            List<String> textOptionList = labels_reference_is_abnormal.getSelectLabelDatas();
            // Type 3 and above keep the typed text as value and the first selected label as
            // text_options; that label alone decides is_abnormal.
            if (textOptionList.size() > 0) {
                String textOption = textOptionList.get(0);
                patrolItem.setText_options(textOption);
                isAbnormal = isAbnormal(textOption);
                patrolItem.setIs_abnormal(isAbnormal ? 1 : 0);
            } else {
                isAbnormal = null;
                patrolItem.setIs_abnormal(null);
            }
        }
        // An abnormal result also requires a level label; the level group is hidden when abnormal
        // levels are off, yet the check still applies.
        Boolean isAbnormalOnLevelIsNull = false;
        if (isAbnormal != null && isAbnormal) {
            List<String> levelOptionList = labels_abnormal_level.getSelectLabelDatas();
            if (levelOptionList.isEmpty()) {
                isAbnormalOnLevelIsNull = true;
            }
        }
        // A required item is incomplete when the value is empty or when no normal/abnormal result
        // could be determined.
        Boolean k = patrolItem.isRequire_fill() && (StringUtils.isEmpty(value) || isAbnormal == null);
        // Photos are demanded when the item always requires them, or when it is abnormal and
        // requires photos on abnormality; then an empty grid makes the item incomplete.
        Boolean x = !patrolItem.isRequire_photo() && (isAbnormal == null || !isAbnormal || !patrolItem.isRequire_photo_abnormal()) ? false
                : pictureAdapter.getPictureListItems().size() == 0;

        // Example: a required-photo item with no pictures gives x true, so the data is saved but
        // false is returned.
        if (k || x || isAbnormalOnLevelIsNull) {
            if (f_action != 3) {
                ToastUtils.showLong(R.string.must_write_item);
            }
            // The partial answer is persisted even though the item is reported incomplete, so
            // progress is not lost.
            saveData(isAbnormal, value);
            return false;
        } else {
            return saveData(isAbnormal, value);
        }
    }

    /**
     * Copies the value, the abnormal-only fields, the remark and the photo list into patrolItem
     * and writes it to the store matching itemType.
     */
    private boolean saveData(Boolean isAbnormal, String value) {
        patrolItem.setValue(value);
        // An item counts as handled only when the value is non-empty; a type 3 item with only a
        // label chosen and no text stays unhandled.
        patrolItem.setIs_has_deal(StringUtils.isEmpty(value) ? 0 : 1);
        // The answer time is stamped as yyyy-MM-dd HH:mm:ss whenever there is a value or an
        // abnormal result.
        if (!StringUtils.isEmpty(value) || patrolItem.getIs_abnormal() != null) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            patrolItem.setTime(time);
        }
        // Rectification, treating record and level are kept only for an abnormal item; otherwise
        // they are cleared so stale entries do not remain.
        if (isAbnormal != null && isAbnormal) {
            patrolItem.setIs_erases(switch_is_erases.isChecked() ? 1 : 0);
            patrolItem.setTreating_record(edit_treating_record.getText().toString());

            // Maps the chosen label back to a level with 一般 3, 严重 2, 紧急 1; no label leaves the
            // level null.
            Integer level = null;
            List<String> levelOptionList = labels_abnormal_level.getSelectLabelDatas();
            if (levelOptionList.size() > 0) {
                String levelOption = levelOptionList.get(0);
                if (levelOption.equalsIgnoreCase("一般")) {
                    level = 3;
                } else if (levelOption.equalsIgnoreCase("严重")) {
                    level = 2;
                } else if (levelOption.equalsIgnoreCase("紧急")) {
                    level = 1;
                }
            }
            patrolItem.setLevel(level);
        } else {
            patrolItem.setIs_erases(null);
            patrolItem.setTreating_record("");
            patrolItem.setLevel(null);
        }
        // The photo list comes from the grid, so additions and removals made on screen are what
        // get stored.
        patrolItem.setItem_remark(edit_item_remark.getText().toString());
        patrolItem.setLocal_attachments(pictureAdapter.getPictureList());

        // itemType 1 saves under the task id; any other itemType saves under the record id in the
        // spot-check store.
        if (itemType == 1) {
            return OfflineSaveFile.getInstance().updatePatrolItem(taskId, patrolItem);
        } else {
            return OfflinePatrolSpotCheckSaveFile.getInstance().updatePatrolItem(recordId, patrolItem);
        }

    }

    /**
     * Type 1 is abnormal outside the limits, and the limits themselves count as normal. With lower
     * "0" and upper "10", "12" is abnormal and "10" is not. A limit that does not parse is
     * ignored. Types 2 and up are abnormal when the value is not a correct option.
     */
    private boolean isAbnormal(String value) {
        // Types below 1 fall through both branches and are never abnormal.
        boolean isAbnormal = false;
        if (patrolItem.getType() == 1) {
            if (!StringUtils.isEmpty(value) && isDouble(value)) {
                double valueNum = Double.parseDouble(value);
                if (isDouble(patrolItem.getUpper_limit())) {
                    isAbnormal |= valueNum > Double.parseDouble(patrolItem.getUpper_limit());
                }
                if (isDouble(patrolItem.getLower_limit())) {
                    isAbnormal |= valueNum < Double.parseDouble(patrolItem.getLower_limit());
                }
            }
        } else if (patrolItem.getType() >= 2) {
            if (!StringUtils.isEmpty(value)) {
                if (!isCorrectOption(value)) {
                    isAbnormal = true;
                }
            }
        }

        return isAbnormal;
    }

    /**
     * Accepts anything Double.parseDouble accepts; a null or unparsable string gives false instead
     * of an exception.
     */
    private boolean isDouble(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Matches an optional sign followed by any mix of digits and dots, including the empty string.
     */
    public boolean isDoubleOrFloat(String str) {

        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");

        return pattern.matcher(str).matches();

    }
}

/*
 * Shows and edits the signed-in user's profile: name, gender, age, area, affected leg and avatar.
 * onCreate loads the profile through the user service, and setData fills the views from it.
 * dataLoaded gates every click, so nothing can be edited until a load succeeds. Edits from pickers
 * and dialogs land in TextViews, and collectFormValues turns those views into the codes that
 * updatePersonInfo sends. An avatar goes gallery or camera, then crop, then a saved file, then
 * upload, then a background download, then avatarHandler. The avatar is cached in preferences as
 * "name|base64" under the account id.
 */
package com.tw.soldeno.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.b.c;
import cn.qqtheme.framework.b.d;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.control.manger.RequestCallback;
import com.tw.soldeno.control.manger.UserApi;
import com.tw.soldeno.control.manger.account.UserServiceImpl;
import com.tw.soldeno.control.manger.model.BaseResult;
import com.tw.soldeno.control.manger.model.Data;
import com.tw.soldeno.control.manger.model.HeadResult;
import com.tw.soldeno.control.manger.model.LoginResult;
import com.tw.soldeno.customview.PhotoPickDialog;
import com.tw.soldeno.util.AddressPickerTask;
import com.tw.soldeno.util.NetworkUtils;
import com.tw.soldeno.util.StringUtils;
import com.tw.soldeno.view.SoldeNoBaseActivity;
import com.tw.soldeno.view.customview.NameEditDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 个人信息界面
 */
public class PersonInfoActivity extends SoldeNoBaseActivity implements View.OnClickListener,
        AddressPickerTask.AddressPickListener {

    private String accountId;
    private TextView titleView;                                 //标题栏
    private TextView saveView;
    private ImageButton backButton;
    private RelativeLayout sexLayout;
    private RelativeLayout ageLayout;
    private RelativeLayout areaLayout;
    private RelativeLayout avatarLayout;
    private RelativeLayout legLayout;
    private RelativeLayout nameLayout;
    private TextView sexView;
    private TextView legView;       //患肢位置
    private TextView ageView;       //年龄
    private TextView nameView;      //姓名
    private TextView areaView;      //所在地区
    private NameEditDialog nameDialog;     //用户名修改对话框
    /**
     * Set by takePhoto before the camera starts; case 101 of onActivityResult reads it back to
     * start the crop.
     */
    private File cameraFile;
    private ImageView avatarView;      //用户头像

    private int networkType;
    /**
     * True only after getPersonInfo succeeds. onClick refuses every action while it is false,
     * which also keeps patientService from being used when onCreate skipped creating it.
     */
    private boolean dataLoaded;
    /**
     * Filled by collectFormValues: "" when no gender is shown, "0" for 女, and "1" for anything
     * else.
     */
    private String genderCode;
    /**
     * Derived by collectFormValues as the current year minus the shown age, and sent as birthYear
     * + "-01-01".
     */
    private int birthYear;
    /**
     * Created in onCreate only when a network is present; otherwise it stays null.
     */
    private UserApi patientService;

    /**
     * Both permissions are requested together, but checkStoragePermission tests only the write
     * permission.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The last base64 avatar that avatarHandler received; null when the download failed.
     */
    private String headBase64;
    /**
     * Set by createPhotoFileName just before saveMyBitmap, which uses it as the file name under
     * external storage.
     */
    private String fileName = "";
    private String originalName;    //保存用户名是否有改变的依据

    /**
     * Launches the system crop action with a 1:1 ratio and a 250x250 output. Because "return-data"
     * is true, the cropped bitmap comes back in the result's "data" extra, which case 102 of
     * onActivityResult reads.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX,aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        // 去除人脸识别的功能
        intent.putExtra("noFaceDetection", true);
        // 通过Intent返回剪裁后的图片数据
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 102);
    }

    /**
     * Uploads the saved crop for the stored account id. On success the server's URL is downloaded
     * on a new thread, because fetchHeadBase64 does blocking network I/O that Android forbids on
     * the main thread. The result goes to avatarHandler with arg1 = 1, the only case it handles.
     */
    private void uploadAvatar(File file, String type){
        patientService.uploadUserAvatar(this, PreferenceStore.getInstance().getStringValue("account_id"), file, type, new RequestCallback() {
            @Override
            public void onRequestComplete(BaseResult result) {
                dismissLoading();
                if (result.isResultOk()) {
                    String url =((HeadResult)result).getUrl();
                    new Thread () {
                        @Override
                        public void run() {
                            Message message = avatarHandler.obtainMessage();
                            message.obj = fetchHeadBase64(url);
                            message.arg1 = 1;
                            avatarHandler.sendMessage(message);
                        }
                    }.start();
                } else {
                    showToast(result.getResultCode() + "," + result.getResultMsg());
                }
            }
        });
    }

    /**
     * Downloads the image with a 6000 ms connect timeout and re-encodes it as JPEG at quality 50.
     * It returns the base64 of that JPEG and also stores it under the "head" preference, which
     * updatePersonInfo reads later. It returns null if the stream does not decode or any
     * IOException occurs.
     */
    private String fetchHeadBase64(String url) {
        String photoBase64 = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(6000);//设置超时时间
            conn.setDoInput(true);
            conn.setUseCaches(true);
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                byte[] byteArray = baos.toByteArray();
                photoBase64 = android.util.Base64.encodeToString(byteArray, android.util.Base64.DEFAULT);
                // 保存头像的base64编码
                PreferenceStore.getInstance().setStringValue("head", photoBase64);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }
        return photoBase64;
    }

    /**
     * The save button stays hidden until getPersonInfo succeeds and makes it visible. Every row
     * layout and the avatar route to this activity's onClick.
     */
    private void bindViews(){

        avatarView = (ImageView) $(R.id.my_pic);
        avatarView.setOnClickListener(this);
        backButton = (ImageButton)$(R.id.img_btn_back);
        titleView = (TextView)$(R.id.tv_title);
        saveView = (TextView) $(R.id.tv_right);
        titleView.setText("个人信息");
        saveView.setText("保存");
        saveView.setVisibility(View.GONE);
        saveView.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 头像
        avatarLayout = (RelativeLayout) $(R.id.my_pic_rv);
        avatarLayout.setOnClickListener(this);
        // 所在地区
        areaLayout = (RelativeLayout)$(R.id.my_area_rv);
        areaView = (TextView)$(R.id.tv_area);
        areaLayout.setOnClickListener(this);
        // 性别
        sexLayout = (RelativeLayout)$(R.id.my_sex_rv);
        sexView = (TextView)$(R.id.tv_sex);
        sexLayout.setOnClickListener(this);
        // 年龄
        ageLayout = (RelativeLayout)$(R.id.my_age_rv);
        ageView = (TextView)$(R.id.tv_age);
        ageLayout.setOnClickListener(this);
        // 患肢位置
        legLayout = (RelativeLayout)$(R.id.my_leg_rv);
        legView = (TextView)$(R.id.tv_hurt_leg);
        legLayout.setOnClickListener(this);
        //用户名设置
        nameLayout = (RelativeLayout)$(R.id.my_name_rv);
        nameLayout.setOnClickListener(this);
        nameView = (TextView)$(R.id.et_name);
    }

    /**
     * Reads the displayed values back into request form. For example, an age of "30" gives
     * birthYear = current year − 30, while an empty age gives the current year itself. The age
     * text must be digits or Integer.valueOf throws; the pickers only ever write digits.
     */
    private void collectFormValues() {

        if(StringUtils.isEmpty(sexView.getText().toString())){
             genderCode ="";
        }else {
            if (sexView.getText().toString().equals("女")){
                genderCode = "0";
            }else {
                genderCode = "1";
            }
        }

        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy");
        String currentYear  = formatter.format( new Date());

        if(!StringUtils.isEmpty(ageView.getText().toString())){
            birthYear = Integer.valueOf(currentYear)-Integer.valueOf(ageView.getText().toString());
        }else{
            birthYear  = Integer.valueOf(currentYear);
        }
    }

    /**
     * Asks for the storage permissions with request code 1 when writing is not granted. Otherwise
     * it goes straight to the photo source dialog.
     */
    private void checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    storagePermissions, 1);
        } else {
            showPhotoSourceDialog();
        }
    }

    /**
     * Opens the name editor with the current name. The callback rejects an empty name with a toast
     * and keeps the dialog open.
     */
    private void showNameDialog() {
        nameDialog = new NameEditDialog(PersonInfoActivity.this, nameView.getText().toString(), new NameEditDialog.NameEditCallback() {
            @Override
            public void back(String input) {
                if (StringUtils.isEmpty(input)) {
                    showToast("姓名不能为空");
                    return;
                } else {
                    // A name containing "|" is silently ignored, and the dialog stays open. This
                    // keeps the "name|base64" cache parsable, since setData splits that entry at
                    // the first "|".
                    if (!input.contains("|")) {
                        nameView.setText(input);
                        // 输入内容与原内容一致时不请求网络
                        if(!nameView.getText().toString().equals(originalName)){
                            collectFormValues();
                            // Sends every field, not just the name, because the update request
                            // carries the full profile.
                            updatePersonInfo(nameView.getText().toString(),
                                    genderCode,
                                    areaView.getText().toString(),
                                    birthYear+"-01-01",
                                    legView.getText().toString());
                        }else {
                            hideKeyboard();
                        }
                        nameDialog.dismiss();
                    }
                }
            }
        });
        nameDialog.show();
        // The keyboard is raised 500 ms after show, from the Timer's own thread, not the main
        // thread; the Timer then ends its thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                nameDialog.showKeyboard();
                timer.cancel();
            }
        }, 500);
    }

    /**
     * Returns at once if the input method is not active. Otherwise it toggles the soft keyboard
     * after 500 ms on a Timer thread, and the Timer then ends.
     */
    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive()) {
            return;
        }
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 500);

    }

    /**
     * The callback is attached after show(); each choice dismisses the dialog after starting its
     * intent.
     */
    private void showPhotoSourceDialog() {
        final PhotoPickDialog dialog = new PhotoPickDialog(this);
        dialog.show();
        dialog.setDialogCallback(new PhotoPickDialog.PhotoPickCallback() {

            @Override
            public void doGetPic() {
                pickFromGallery();
                dialog.dismiss();
            }

            @Override
            public void doGetCamera() {
                takePhoto();
                dialog.dismiss();
            }

            @Override
            public void doCancle() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the image picker with request code 100. The chosen image's Uri comes back through
     * data.getData() and is passed to startCrop.
     */
    private void pickFromGallery() {
        // 选择照片
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "image.jpg"));
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 100);
    }

    /**
     * Points the camera's output at image.jpg in external storage with request code 101, so the
     * result carries no data and the file is read instead.
     */
    private void takePhoto() {
        // 拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraFile = new File(Environment.getExternalStorageDirectory(),
                "image.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, 101);
    }

    /**
     * Builds names of the form IMG_ followed by eight date digits, an underscore, six time digits
     * and ".jpg", so each second yields a distinct file.
     */
    private String createPhotoFileName() {
        // 根据系统时间生成的文件名称
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Offers 左 or 右 and writes the chosen text directly into legView. That text is sent unchanged
     * as the leg field.
     */
    public void onLegOptionPicker(View view) {
        d picker = new d(
                this,
                new String[]{
                        "左", "右"
                });
        picker.setOffset(2);
        picker.setHeight(520);
        picker.setSelectedIndex(0);
        picker.setTextSize(19);
        picker.setLineColor(getResources().getColor(R.color.green));
        picker.setTextColor(Color.BLACK);
        picker.setOnItemPickListener(new d.a() {
            @Override
            public void onItemPicked(int index, String item) {
                legView.setText(item);
            }
        });
        picker.show();
    }

    /**
     * Writes 男 or 女 into sexView; collectFormValues later maps 女 to "0" and any other text to "1".
     */
    public void onSexOptionPicker(View view) {
        d picker = new d(
                this,
                new String[]{
                        "男", "女"
                });
        picker.setOffset(2);
        picker.setSelectedIndex(0);
        picker.setHeight(520);
        picker.setTextSize(19);
        picker.setLineColor(getResources().getColor(R.color.green));
        picker.setTextColor(Color.BLACK);
        picker.setOnItemPickListener(new d.a() {
            @Override
            public void onItemPicked(int index, String item) {
                sexView.setText(item);
            }
        });
        picker.show();
    }

    /**
     * Picker callback for the area. Text longer than 15 characters shrinks to size 16, otherwise
     * size 20; a 16-character address, for example, gets 16.
     */
    @Override
    public void chooseProvince(String address) {
        areaView.setText(address);
        if (areaView.getText().toString().length()>15){
            areaView.setTextSize(16);
        }else {
            areaView.setTextSize(20);
        }
    }


    /**
     * Shows a loading dialog and fetches the profile for the account id. Only success sets
     * dataLoaded and reveals the save button, and a failure leaves the whole screen locked.
     */
    public void getPersonInfo(String accountId) {
        showLoading("正在获取个人信息");
        patientService.getPatientInfo(this, accountId, new RequestCallback() {
            @Override
            public void onRequestComplete(BaseResult result) {
                dismissLoading();
                if (result.isResultOk()) {
                    Data data = ((LoginResult) result).getresultData();
                    dataLoaded = true;
                    saveView.setVisibility(View.VISIBLE);
                    // Kept so the name dialog can skip the network call when the name is
                    // unchanged.
                    originalName = data.getUserName();
                    data.setUserName(data.getUserName());
                    data.setGender(data.getGender());
                    data.setDistrict(data.getDistrict());
                    data.setBirthday(data.getBirthday());
                    data.setIll_leg(data.getIll_leg());
                    data.setHead_url(data.getHead_url());
                    setData(data);
                } else {
                    dataLoaded = false;
                    showToast("获取个人信息失败");
                }
            }
        });
    }


    /**
     * Returns the external storage root; onActivityResult uses it to rebuild the path that
     * saveMyBitmap wrote to.
     */
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        return sdDir.toString();
    }


    //建立Handler处理接收头像的消息
    Handler avatarHandler = new Handler() {
        // The no-argument Handler is tied to the Looper of the thread that built the activity, so
        // this runs on the UI thread and may touch avatarView. It decodes the base64 back into a
        // Drawable, then caches "name|base64" under the account id for setData to reuse.
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    headBase64 = (String) msg.obj;
                    if (headBase64 != null) {
                        ByteArrayInputStream imageStream = new ByteArrayInputStream(android.util.Base64.decode(headBase64.getBytes(), Base64.DEFAULT));
                        Drawable echoAvatar = Drawable.createFromStream(imageStream, "");
                        avatarView.setImageDrawable(echoAvatar);
                        //将图片base64编码和用户昵称保存到首选项中
                        String keyId = PreferenceStore.getInstance().getStringValue("account_id");
                        PreferenceStore.getInstance().setStringValue(keyId, nameView.getText().toString() + "|" + headBase64);
                    }
            }
        }
    };

    /**
     * The request codes chain together: 100 (gallery) and 101 (camera) both lead to startCrop. The
     * crop returns as 102, which saves, recycles and uploads. Results other than RESULT_OK are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        startCrop(data.getData());
                    }
                    break;
                case 101:
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        startCrop(Uri.fromFile(cameraFile));
                    } else {
                        showToast("没有SD卡");

                    }
                    break;
                case 102:
                    // The bitmap comes from the "data" extra because startCrop asked for
                    // return-data.
                    Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                    //保存图片到SD卡中
                    fileName = createPhotoFileName();
                    saveMyBitmap(bitmap);
                    //回收Bitmap资源
                    recycleResource(bitmap);
                    //upload
                    File newFile = new File(getSDPath() + "/" + fileName);
                    uploadAvatar(newFile, fileName);
                    break;
                default:
                    break;
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the address picker task with a default selection. The activity is passed as the
     * listener, so the choice returns through chooseProvince.
     */
    public void onAddressPicker(View view) {
        AddressPickerTask task = new AddressPickerTask(this, areaView, this);
        String province = "上海市";
        String city = "上海市";
        String county = "黄浦区";
        task.execute(province, city, county);
    }

    @Override
    public void onClick(View view) {

        // Every click is blocked until the profile has loaded; the toast asks the user to retry
        // the network request.
        if (!dataLoaded) {
            showToast("请重新请求网络");
        } else {
            int viewId = view.getId();
            if (viewId == R.id.my_pic_rv) {
                checkStoragePermission();

            } else if (viewId == R.id.my_area_rv) {
                onAddressPicker(view);
            } else if (viewId == R.id.my_name_rv) {
                showNameDialog();
            }else if (viewId == R.id.my_area_rv) {
                onAddressPicker(view);
            } else if (viewId == R.id.my_sex_rv) {
                onSexOptionPicker(view);
            } else if (viewId == R.id.my_age_rv) {
                onNumberPicker(view);
            } else if (viewId == R.id.my_leg_rv) {
                onLegOptionPicker(view);
            } else if (viewId == R.id.tv_right) {
                // Saving is refused only when all five fields are empty; any single filled field
                // is enough to send the full profile.
                if(StringUtils.isEmpty(nameView.getText().toString())&&StringUtils.isEmpty(sexView.getText().toString())
                        &&StringUtils.isEmpty(ageView.getText().toString())&&StringUtils.isEmpty(areaView.getText().toString())
                        &&StringUtils.isEmpty(legView.getText().toString())){
                    showToast("还未填写个人信息");
                }else {
                    collectFormValues();
                    updatePersonInfo(
                            nameView.getText().toString(),
                            genderCode,
                            areaView.getText().toString(),
                            birthYear+"-01-01",
                            legView.getText().toString());
                }
            }

        }
    }

    //保存方法
    public void saveMyBitmap(Bitmap bmp) {
        // Writes the bitmap as PNG at quality 100 to external storage under fileName. Errors are
        // swallowed, so a failed write still leads to the upload attempt.
        File f = new File(Environment.getExternalStorageDirectory().getPath(), fileName);
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * The picked Number is written into ageView as its string. collectFormValues later parses that
     * string as an integer.
     */
    public void onNumberPicker(View view) {
        c picker = new c(this);
        picker.setWidth(picker.getScreenWidthPixels());
        picker.setHeight(520);
        picker.setLineVisible(false);
        picker.setOffset(2);// 偏移量
        picker.setRange(1, 100, 1);
        picker.setSelectedItem(0);
        picker.setLabel("岁");
        picker.setLineColor(getResources().getColor(R.color.green));
        picker.setTextColor(Color.BLACK);
        picker.setOnNumberPickListener(new c.a() {

            @Override
            public void onItemPicked(int index, Number item) {
                ageView.setText(item.toString());
            }
        });
        picker.show();
    }

    //对应Bitmap按照API的要求进行回收
    public void recycleResource(Bitmap bmp) {
        // Checking for null and for an already-recycled bitmap lets this be called on any result.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            System.gc();
        }
    }

    /**
     * Re-entering checkStoragePermission works here because the write permission now passes its
     * check and the dialog opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the photo dialog once the permission is granted; a denial is not asked again.
        if (requestCode == 1 && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            checkStoragePermission();
        }
    }

    /**
     * The status bar is made translucent from KitKat on. Without a network the activity stays
     * locked, with dataLoaded false and no service object. Otherwise it loads the profile for the
     * account id stored in preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        bindViews();
        networkType = NetworkUtils.getNetworkType(this);
        if (networkType == NetworkUtils.NETWORK_NONE) {
            showToast("暂无网络，请连接网络");
            dataLoaded = false;
        } else {
            patientService = new UserServiceImpl();
            accountId = PreferenceStore.getInstance().getStringValue("account_id");
            getPersonInfo(accountId);
        }
    }

    /**
     * Fills each view, or clears it when the field is empty. Gender "0" shows 女 and any other
     * value shows 男.
     */
    public void setData(Data userData) {

        if (StringUtils.isEmpty(userData.getUserName())){
            nameView.setText("");
        }else {
            nameView.setText(userData.getUserName());
        }


        if (StringUtils.isEmpty(userData.getDistrict())){
          areaView.setText("");
        }else {
            areaView.setText(userData.getDistrict());
            if (areaView.getText().toString().length()>15){
                areaView.setTextSize(16);
            }else {
                areaView.setTextSize(20);
            }
        }

        if (StringUtils.isEmpty(userData.getGender())){
            sexView.setText("");
        }else {
            if (userData.getGender().equals("0")){
                sexView.setText("女");
            }else{
                sexView.setText("男");
            }

        }

        if (StringUtils.isEmpty(userData.getBirthday())){
            ageView.setText("");
        }else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy");
            String nowYear = format.format(new Date());
            // The first four characters of the birthday are taken as the year. For example, a
            // birthday beginning with a year 30 before the current one shows the age "30".
            int age = Integer.valueOf(nowYear)-Integer.valueOf(userData.getBirthday().substring(0,4));
            ageView.setText(""+age);
        }

        if (StringUtils.isEmpty(userData.getIll_leg())){
            legView.setText("");
        }else {
            legView.setText(userData.getIll_leg());
        }




        String keyId = PreferenceStore.getInstance().getStringValue("account_id");
        String headStr = PreferenceStore.getInstance().getStringValue(keyId);
        // The cached entry has the form "name|base64", and everything after the first "|" is kept.
        // "name|ABC" gives "ABC". With no "|", indexOf returns -1, so the whole string is kept.
        final String headValue = headStr.substring(headStr.indexOf("|") + 1);
        // An empty cached avatar is fetched from the profile's head_url. Otherwise the image is
        // decoded straight from the cache.
        if (StringUtils.isEmpty(headValue)) {
            //使用线程获取用户头像
            new Thread() {
                @Override
                public void run() {
                    Message message = avatarHandler.obtainMessage();
                    message.obj = fetchHeadBase64(userData.getHead_url());
                    message.arg1 = 1;
                    avatarHandler.sendMessage(message);
                }
            }.start();
        } else {
            ByteArrayInputStream imageStream = new ByteArrayInputStream(android.util.Base64.decode(headValue.getBytes(), Base64.DEFAULT));
            Drawable echoAvatar = Drawable.createFromStream(imageStream, "");
            avatarView.setImageDrawable(echoAvatar);
        }

    }

    /**
     * Sends the full profile for the stored account id. On success it rebuilds the cache entry
     * under the account id from the current name and the "head" preference, which fetchHeadBase64
     * last wrote. On failure nothing is shown beyond the loading dialog closing.
     */
    public void updatePersonInfo(String name,String gender,String district,String birthday,String leg) {
        showLoading("正在保存个人信息");
        patientService.updatePatientInfo(this, PreferenceStore.getInstance().getStringValue("account_id"), name, gender, district, birthday, leg, new RequestCallback() {
            @Override
            public void onRequestComplete(BaseResult result) {
                dismissLoading();
                if (result.isResultOk()) {
                    showToast("更新成功");
                    String keyId = PreferenceStore.getInstance().getStringValue("account_id");
                    String headStr = PreferenceStore.getInstance().getStringValue("head");
                    PreferenceStore.getInstance().setStringValue(keyId, nameView.getText().toString() + "|" + headStr);
                }
            }
        });
    }

}

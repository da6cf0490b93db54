/*
 * Collects a pet's nickname, category, weight, birthday, sex and head photo, then sends them to a
 * server as a JSON query parameter, either as a new pet or as an update. getData reads the launch
 * intent's "islist" extra. "1" with an "update" PetList fills the form for editing, "3" marks a
 * new pet that goes on to ScanActivity, and otherwise islist stays false and the submit adds a
 * pet. The photo comes from the camera or the gallery, passes through the system crop action and
 * is masked into a circle. On a zero tag code, the picture is uploaded, the pet is written to the
 * local database on the app's executor, and the screen moves on or closes.
 */
package com.lorbelia.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.app.MyImageView;
import com.lorbelia.databean.AddPetBean;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.databean.ObjectPetInfo;
import com.lorbelia.databean.PetList;
import com.lorbelia.databean.UpdatePetBean;
import com.lorbelia.sortlist.AddpetItemView;
import com.lorbelia.sortlist.MyDiaLog;
import com.lorbelia.sortlist.showAscaleDialog;
import com.lorbelia.sortlist.showBirthtodayView;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.ImageUtils;
import com.lorbelia.tools.Utils.PetImageLoader;
import com.lorbelia.tools.Utils.SpUtils;
import com.lorbelia.tools.Utils.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPetNewActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout linePre;
    private ImageView imgAddPet;
    private LinearLayout mComplete, linePetSexMan, linePetSexWoman;
    private AddpetItemView relaPetWeight, mRelaPetName, relaPetType, relaPetBirth;
    private MyDiaLog mLoginDialog;
    private ImageView imgPetSexWoman, imgPetSexMan;
    /**
     * true selects male; saveDataToService maps it to sex 1, and false to sex 2.
     */
    boolean isMan = true;
    private File tempFile;
    /**
     * Request codes 1 to 3 tell onActivityResult whether a result came from the camera, the
     * gallery or the crop step.
     */
    private static final int PHOTO_REQUEST_CAREMA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    AlertDialog alertDialog;
    private showAscaleDialog mShowAscaleDialog;
    private static final int BIRTHDAY_TIME = 4;
    /**
     * Category name and id; both are set only by onNewIntent or, for cateId, by
     * setTextFromPetList. cateId is sent to the server as-is.
     */
    private String msort, cateId;
    /**
     * The "headImg" value from a successful response, later stored in the local database record.
     */
    private String mHeadImg;
    private Gson gson = new Gson();
    private JsonObjectRequest mJsonResponse;
    private RequestQueue mResponse;
    private PetList mList;
    /**
     * true for "islist" values "1" and "3"; together with mList it chooses between the update and
     * add requests.
     */
    private boolean islist;
    private AddPetBean mAddPetBean;
    /**
     * The drawable shown right after the edited pet is loaded; saveDataToService compares it by
     * identity, so any newly set bitmap counts as a changed photo.
     */
    private Drawable startDrawable;
    private App app;
    private ExecutorService mExecutorService;  //添加线程池
    private String mNick;
    private int sex;
    private AlertDialog dialog;
    private AlertDialog.Builder buidler;
    private boolean isToBindActivity;
    /**
     * Id of the pet being edited or just created, used as the key for the local database record.
     */
    public String mPetId;
    private UploadUtil uploadUtil;  //更换头像
    private HttpUtils mHttpUtils;
    private final int CAMERA_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newaddpet);
        // initView must run before initEvent and initData, because both dereference the views it
        // looks up.
        initView();
        initEvent();
        initData();
        // These are assigned after initData, which touches only views and the launch intent, so
        // nothing there needs them.
        uploadUtil = new UploadUtil();
        app = (App) getApplication();
        mHttpUtils = HttpUtils.getHttpUtils(this, app).setContext(this);
        mExecutorService = app.mExecutorService;
    }

    private void initData() {
        initPetSort();
        // Male is the default. getData runs afterwards and switches to female when the edited
        // pet's sex is not 1.
        setPetSexMan();
        getData();
    }

    private void initEvent() {
        linePre.setOnClickListener(this);
        relaPetWeight.setOnClickListener(this);
        linePetSexMan.setOnClickListener(this);
        mComplete.setOnClickListener(this);
        linePetSexWoman.setOnClickListener(this);
        relaPetBirth.setOnClickListener(this);
        relaPetType.setOnClickListener(this);
        mRelaPetName.setOnClickListener(this);
        imgAddPet.setOnClickListener(this);
    }

    private void initView() {
        linePre = findViewById(R.id.linePre);
        relaPetWeight = findViewById(R.id.relaPetWeigth);
        relaPetBirth = findViewById(R.id.relatPetBirth);
        mRelaPetName = findViewById(R.id.relaPetName);
        relaPetType = findViewById(R.id.relaPetType);
        linePetSexMan = findViewById(R.id.linePetSexMan);
        imgPetSexMan = findViewById(R.id.imgPetSexMan);
        mComplete = findViewById(R.id.lineSure);
        linePetSexWoman = findViewById(R.id.linePetSexWoman);
        imgPetSexWoman = findViewById(R.id.imgPetSexWoman);
        imgAddPet = findViewById(R.id.imgAddPet);
    }

    /**
     * Takes the category name and id from a new intent's "PetSort" and "cateId" extras and shows
     * the name in the type row.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        msort = intent.getStringExtra("PetSort");
        cateId = intent.getStringExtra("cateId");
        initPetSort();
    }

    /**
     * A chosen category name (msort) takes priority over the edited pet's category; with neither
     * set, the row keeps its placeholder.
     */
    private void initPetSort() {
        if (!TextUtils.isEmpty(msort)) {
            relaPetType.setTextContext(msort);
            relaPetType.setImageGone();
        } else if (mList != null) {
            relaPetType.setTextContext(mList.getCategoryName());
            relaPetType.setImageGone();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linePre:
                finish();
                break;
            case R.id.lineSure:
                // Disabling the button before submitting stops a second tap from sending a
                // duplicate request. Every validation failure, network error and handled response
                // enables it again.
                mComplete.setEnabled(false);
                mComplete.setClickable(false);
                saveDataToService();
                break;
            case R.id.imgAddPet:
                setPersonPic(this);
                break;
            case R.id.relaPetName:
                showMyDialog();
                break;
            case R.id.relaPetType:
                // No result is requested here; msort and cateId change only through onNewIntent.
                Intent intentSortList = new Intent(this, MyselectpatActivity.class);
                startActivity(intentSortList);
                break;
            case R.id.relaPetWeigth:
                // The chosen weight text keeps its unit. saveDataToService sends only the part
                // before the first space, so "5 KG" is sent as "5". A null value leaves the row
                // unchanged.
                mShowAscaleDialog = new showAscaleDialog(this);
                mShowAscaleDialog.show();
                mShowAscaleDialog.setOnValueChangerListener(new showAscaleDialog.OnValueChangerListener() {
                    @Override
                    public void ValueChang(String str) {
                        if (str != null) {
                            relaPetWeight.setTextContext(str);
                            relaPetWeight.setImageGone();
                        }
                    }
                });
                break;
            case R.id.relatPetBirth:
                showBirthtodayView birthtooday = new showBirthtodayView(this);
                birthtooday.show();
                birthtooday.setOnValueChanger(new showBirthtodayView.OnValueChangerListener() {
                    @Override
                    public void onValue(String str) {
                        relaPetBirth.setTextContext(str);
                        relaPetBirth.setImageGone();
                    }
                });
                break;
            case R.id.linePetSexMan:
                setPetSexMan();
                break;
            case R.id.linePetSexWoman:
                setPetSexWoman();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the nickname dialog from a custom layout. initName wires its buttons, which close it
     * through the shared dialog field.
     */
    private void showMyDialog() {
        buidler = new AlertDialog.Builder(this);
        buidler.setTitle(R.string.setNickName);
        buidler.setIcon(R.mipmap.icon_01_n_3x);
        View mView = LayoutInflater.from(this).inflate(R.layout.activity_addpet_name, null);
        buidler.setView(mView);
        dialog = buidler.create();
        dialog.show();
        initName(mView);
        dialog.show();
    }

    /**
     * Swaps the selected and unselected backgrounds of both sex rows; only isMan is read when
     * submitting.
     */
    public void setPetSexWoman() {
        isMan = false;
        linePetSexMan.setBackground(getResources().getDrawable(R.mipmap.icon_manbg_n));
        imgPetSexMan.setBackground(getResources().getDrawable(R.mipmap.icon_pet_man_n));
        linePetSexWoman.setBackground(getResources().getDrawable(R.mipmap.icon_womenbg_s));
        imgPetSexWoman.setBackground(getResources().getDrawable(R.mipmap.icon_pet_women_s));
    }

    public void setPetSexMan() {
        isMan = true;
        linePetSexWoman.setBackground(getResources().getDrawable(R.mipmap.icon_womenbg_n));
        imgPetSexWoman.setBackground(getResources().getDrawable(R.mipmap.icon_pet_women_n));
        linePetSexMan.setBackground(getResources().getDrawable(R.mipmap.icon_manbg_s));
        imgPetSexMan.setBackground(getResources().getDrawable(R.mipmap.icon_pet_man_s));

    }

    private void saveDataToService() {
        // sex must be set before the check below, because isUpdate compares this field with the
        // pet's stored sex.
        if (isMan) {
            sex = 1;
        } else {
            sex = 2;
        }
        // When editing, if the photo is the same drawable object and every field matches, the
        // screen closes without a request.
        if (islist && mList != null && startDrawable == imgAddPet.getDrawable()) {  //修改且头像未变
            if (isUpdate()) {
                finish();
                return;
            }
        }
        mNick = mRelaPetName.getTextContext();
        String mSortText = relaPetType.getTextContext();
        String mWeightText = relaPetWeight.getTextContext();
        String mBirthText = relaPetBirth.getTextContext();
        String token = SpUtils.getString(this, "tocket");
        String Userid = SpUtils.getString(this, "userid");
        // A row still showing its placeholder string counts as not chosen. The first such row
        // enables the button again, shows its message and stops the submit.
        if (mNick.equals(getResources().getString(R.string.petNickName)) || TextUtils.isEmpty(mNick)) {
            mComplete.setEnabled(true);
            mComplete.setClickable(true);
            Toast.makeText(this, R.string.nickIsNull, Toast.LENGTH_SHORT).show();
            return;
        } else if (mSortText.equals(getResources().getString(R.string.petType))) {
            mComplete.setEnabled(true);
            mComplete.setClickable(true);
            showText(R.string.petTypeIsNull);
            return;
        } else if (mWeightText.equals(getResources().getString(R.string.petWeight))) {
            mComplete.setEnabled(true);
            mComplete.setClickable(true);
            showText(R.string.weightIsNull);
            return;
        } else if (mBirthText.equals(getResources().getString(R.string.petBirth))) {
            mComplete.setEnabled(true);
            mComplete.setClickable(true);
            showText(R.string.birthIsNull);
            return;
        }
        final JSONObject mJsonObject = new JSONObject();
        try {
            try {
                // The nickname is URL-encoded twice in UTF-8. For example, "a b" becomes "a+b" and
                // then "a%2Bb".
                mNick = URLEncoder.encode(URLEncoder.encode(mNick, "UTF-8"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The loading dialog is dismissed either in the error listener or at the end of
            // testResponseResult.
            mLoginDialog = new MyDiaLog(this);
            mLoginDialog.show();
            mJsonObject.put("token", token);
            mJsonObject.put("userId", Userid);
            mJsonObject.put("nickName", mNick);
            mJsonObject.put("cateId", cateId);
            mJsonObject.put("weight", mWeightText.split(" ")[0]);
            mJsonObject.put("birthday", mBirthText);
            mJsonObject.put("sex", sex + "");
            // headImg is always sent empty; the picture is uploaded separately by
            // sendImageToServier after a successful response.
            mJsonObject.put("headImg", "");
            // An edit sends the update tag, the pet id and its MAC address, or an empty string
            // when it has none. islist with a null mList (mode "3") takes the add branch.
            if (islist && mList != null) {  //修改
                mJsonObject.put("FuncTag", Constant.FuncPetUpdata);
                mJsonObject.put("petId", mList.getId() + "");
                if (TextUtils.isEmpty(mList.getMacAddress())) {
                    mJsonObject.put("macAddress", "");
                } else {
                    mJsonObject.put("macAddress", mList.getMacAddress());
                }
            } else {
                mJsonObject.put("FuncTag", Constant.FuncAddPet);
            }
            // The JSON object is turned into a string and appended to the URL, and there is no
            // request body. The thread only builds the request and adds it to
            // HttpUtils.mRequestQueue.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mJsonResponse = new JsonObjectRequest("http://api.example:8089/entrance.action?parameter=" + mJsonObject, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            String tagCode;
                            // The response is parsed with the same condition that chose the
                            // FuncTag, so mAddPetBean is set exactly in the cases where
                            // testResponseResult reads its id.
                            if (islist && mList != null) {
                                UpdatePetBean mUpdatePetBean = gson.fromJson(String.valueOf(jsonObject), UpdatePetBean.class);
                                tagCode = mUpdatePetBean.TagCode;
                            } else {
                                mAddPetBean = gson.fromJson(String.valueOf(jsonObject), AddPetBean.class);
                                tagCode = mAddPetBean.TagCode;
                            }
                            testResponseResult(tagCode, jsonObject);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mLoginDialog.dismiss();
                            mComplete.setEnabled(true);
                            mComplete.setClickable(true);
                            showText(R.string.requestFial);
                        }
                    });
                    HttpUtils.mRequestQueue.add(mJsonResponse);
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The context is used only for the toast. Both buttons close the chooser before starting their
     * own activity.
     */
    private void setPersonPic(Context context) {
        AlertDialog.Builder buidler = new AlertDialog.Builder(this);
        buidler.setTitle(R.string.systemCode);
        buidler.setIcon(R.mipmap.icon_mypet);
        View view = LayoutInflater.from(this).inflate(R.layout.person_pic_dialog, null);
        final Button btnCamera = view.findViewById(R.id.btnCamera);
        final Button btnAlbum = view.findViewById(R.id.btnAlbum);
        buidler.setView(view);
        alertDialog = buidler.create();
        alertDialog.show();
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Requires mounted external storage, then the camera permission. Without the
                // permission it asks for it, and onRequestPermissionsResult starts the camera once
                // it is granted.
                if (hasSdcard()) {
                    //判断是否有相机权限
                    if (ContextCompat.checkSelfPermission(AddPetNewActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes its full image to this file through EXTRA_OUTPUT. The
                        // camera result then crops it from uriPhoto.
                        tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                        uriPhoto = Uri.fromFile(tempFile);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriPhoto);
                        startActivityForResult(intentCamera, PHOTO_REQUEST_CAREMA);
                    } else {  //如果无权限
                        String[] perms = {Manifest.permission.CAMERA};
                        requestPermissions(perms, CAMERA_CODE);
                    }
                } else {
                    Toast.makeText(context, R.string.isSD, Toast.LENGTH_LONG).show();
                }
            }
        });

        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intentAlbum = new Intent(Intent.ACTION_PICK);
                intentAlbum.setType("image/*");
                startActivityForResult(intentAlbum, PHOTO_REQUEST_GALLERY);
            }
        });
    }

    /**
     * Static, so the capture Uri lives in the class rather than in the instance and survives the
     * activity being recreated within the same process.
     */
    private static Uri uriPhoto;

    private boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Asks the system crop activity for a square 200 by 200 PNG. With "return-data" set, the
     * bitmap comes back in the "data" extra, which the PHOTO_REQUEST_CUT branch reads.
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Passes the path returned by ImageUtils.getImageOutputStream for the current avatar view to
     * uploadUtil.setPic, together with the server's pet id.
     */
    private void sendImageToServier(int petid) {
        String path = ImageUtils.getImageOutputStream(this, imgAddPet, app);
        uploadUtil.setPic(path, app, petid);
    }

    /**
     * tagCode is parsed as an int, so a null or non-numeric code throws NumberFormatException. 0
     * is success; three known error codes show a message; any other code shows nothing.
     */
    private void testResponseResult(String tagCode, JSONObject jsonobjest) {
        if (Integer.parseInt(tagCode) == 0) {
            try {
                // A missing "headImg" key is only logged, and mHeadImg keeps its earlier value.
                mHeadImg = jsonobjest.getString("headImg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Plain add: upload the picture, save the record under the new id and set app.isLoad.
            if (!islist) {
                sendImageToServier(Integer.parseInt(mAddPetBean.id));
                mPetId = mAddPetBean.id;
                saveDataToDateBase(mPetId);
                app.isLoad = true;
            } else if (islist && mList != null) {   //修改宠物，从petlist中修改
                // Edit: builds a PetList from the displayed values, with the weight stripped of
                // its unit, and hands it to MypetActivity with the avatar bytes. mPetId was set
                // from mList in setTextFromPetList.
                sendImageToServier(mList.getId());
                PetList list = new PetList(mList.getId(), mRelaPetName.getTextContext(),
                        relaPetType.getTextContext(), mList.getCateId(), mList.getSuperId(),
                        relaPetWeight.getTextContext().split(" ")[0], relaPetBirth.getTextContext(), sex, null, null);
                app.isChang = true;
                Intent intent = new Intent(this, MypetActivity.class);
                Bundle bundle = new Bundle();
                bundle.putByteArray("imageByte", ImageUtils.getByteImage(imgAddPet));
                bundle.putParcelable("img", list);
                saveDataToDateBase(mPetId);
                app.isChang = true;
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (islist && mList == null) {   //从其他页面跳转过来新建，isToBindActivity 为真时去 ScanActivity 绑定，否则去 MyPetAddActivity
                sendImageToServier(Integer.parseInt(mAddPetBean.id));
                mPetId = mAddPetBean.id;
                saveDataToDateBase(mPetId);
                app.isChang = true;
                app.isLoad = true;
                Intent intent = new Intent();
                // In mode "3", the new pet's id goes to ScanActivity as "petID" and
                // app.isBlueToohChang is set; otherwise MyPetAddActivity opens.
                if (isToBindActivity) {
                    intent.setClass(this, ScanActivity.class);
                    intent.putExtra("petID", mAddPetBean.id);
                    app.isBlueToohChang = true;
                } else {
                    intent.setClass(this, MyPetAddActivity.class);
                }
                startActivity(intent);
                finish();
            }
            // Every success branch ends by closing this screen.
            finish();
        } else if (Constant.CodeTypeNotExist == Integer.parseInt(tagCode)) {
            showText(R.string.codeTypeNotExist);
        } else if (Constant.CodeUserNotExist == Integer.parseInt(tagCode)) {
            showText(R.string.codeUserNotExist);
        } else if (Constant.CodePetNotExist == Integer.parseInt(tagCode)) {
            showText(R.string.codePetNotExist);
        }
        // Runs for every tag code, so the button comes back and the loading dialog closes whatever
        // the outcome.
        mComplete.setEnabled(true);
        mComplete.setClickable(true);
        mLoginDialog.dismiss();
    }


    private void initName(View view) {
        EditText mEditText = view.findViewById(R.id.addpet_name_edittext);
        Button button_yes = view.findViewById(R.id.addpet_name_yes);
        Button button_no = view.findViewById(R.id.addpet_name_no);
        button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the mNick field, which is filled only on submit. An empty
                // trimmed input puts the nickName string back into the row and keeps its image
                // visible.
                String mNick = mEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(mNick)) {
                    mRelaPetName.setTextContext(mNick);
                    mRelaPetName.setImageGone();
                } else {
                    String hintNickName = getResources().getString(R.string.nickName);
                    mRelaPetName.setTextContext(hintNickName);
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // data is null when the gallery pick is cancelled, and then nothing is cropped.
            if (data != null) {
                Uri uri = data.getData();
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA) {
            if (hasSdcard()) {
                // Crops the file the camera wrote through uriPhoto, as long as storage is still
                // mounted.
                crop(uriPhoto);
            } else {
                Toast.makeText(this, R.string.SdnouThere, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (data != null) {
                Bitmap bitmap = null;
                Bitmap bit = data.getParcelableExtra("data");
                assert bit != null;
                if (bit != null) {
                    try {
                        // Copies a square from the top-left whose side is the bitmap's width, but
                        // at least 100. Bitmap.createBitmap throws IllegalArgumentException when
                        // this goes past the source. A 200 by 200 crop copies cleanly; an
                        // 80-pixel-wide one asks for 100 and falls back to the default picture.
                        bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth() < 100 ? 100 : bit.getWidth(), bit.getWidth() >= 0 ? bit.getWidth() : 100);
                        // The square is masked into a circle whose diameter is 112.5 dp converted
                        // to pixels.
                        Bitmap mBitmap = createCircleImage(bitmap, MyImageView.dip2px(this, 112.5f));
                        showImageZView(mBitmap, true);
                    } catch (IllegalArgumentException e) {
                        showImageZView(null, false);
                    }
                }
            }
        }
    }

    /**
     * Posts to the UI thread. true shows the given bitmap; false puts back the default add-pet
     * picture.
     */
    public void showImageZView(final Bitmap zbitmap, final boolean falg) {  //在主线程更新UI
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (falg) {  //不空 更新
                    imgAddPet.setImageBitmap(zbitmap);
                } else {
                    imgAddPet.setImageResource(R.mipmap.pic_add_pet);   //用原始图片
                }
            }
        });
    }

    /**
     * Draws an opaque circle into a transparent min by min ARGB_8888 bitmap. Under SRC_IN, only
     * the pixels of the source, scaled to min by min, that fall inside the circle are kept. For
     * min 300, the centre is (150, 150) and the radius is 150; integer division gives 150 for 301
     * as well.
     */
    private Bitmap createCircleImage(Bitmap source, int min) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawCircle(min / 2, min / 2, min / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(MyImageView.zoomImage(source, min, min), 0, 0, paint);
        return target;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mResponse != null) {
            mJsonResponse.cancel();
            mResponse = null;
        }
    }

    /**
     * The launching intent must carry an extras bundle, because getExtras() is dereferenced
     * directly. With "1", a missing "update" parcelable leaves the form empty but keeps islist
     * true.
     */
    public void getData() {
        Intent mIntent = getIntent();
        if ("1".equals(mIntent.getExtras().getString("islist"))) {
            islist = true;
            mList = mIntent.getExtras().getParcelable("update");
            if (mList != null) {
                setTextFromPetList(mList);
            }
        } else if ("3".equals(mIntent.getExtras().getString("islist"))) {
            islist = true;
            isToBindActivity = true;
        }
    }

    private void setTextFromPetList(PetList mList) {
        mRelaPetName.setTextContext(mList.getNickName());
        // The weight is shown with a " KG" suffix. isUpdate and the submit strip it again by
        // splitting on the space.
        relaPetWeight.setTextContext(mList.getWeight() +" KG");
        relaPetBirth.setTextContext(mList.getBirthday());
        relaPetType.setTextContext(mList.getCategoryName());
        cateId = mList.getCateId();
        mPetId = mList.getId() + "";
        // A server head-image reference is loaded through PetImageLoader. Without one, the avatar
        // is decoded from the "img" byte-array extra, which must then be present.
        if (mList.getHeadImg() != null) {
            PetImageLoader.getInstance(this, null, true).getBitmap(mList.getHeadImg(), imgAddPet);
        } else {
            byte[] imgs = getIntent().getExtras().getByteArray("img");
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgs, 0, imgs.length);
            imgAddPet.setImageBitmap(bitmap);
        }
        // Captured right after the avatar is set, as the baseline for the unchanged-photo check in
        // saveDataToService.
        startDrawable = imgAddPet.getDrawable();   //图片
        if (mList.getSex() == 1) {
            setPetSexMan();
        } else {
            setPetSexWoman();
        }
    }

    /**
     * true only when the name, the weight without its unit, the birthday, the category name and
     * the current sex all equal the edited pet's values. For example, "5 KG" matches a stored
     * weight of "5".
     */
    public boolean isUpdate() {
        if (mRelaPetName.getTextContext().equals(mList.getNickName()) && relaPetWeight.getTextContext().split(" ")[0].equals(mList.getWeight()) &&
                relaPetBirth.getTextContext().equals(mList.getBirthday())
                && relaPetType.getTextContext().equals(mList.getCategoryName()) && sex == mList.getSex()) {
            return true;
        }
        return false;
    }

    public void saveDataToDateBase(final String petid) {
        // Runs on the app's shared executor, reading the rows' current text from that thread.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                DataBaseManager db = DataBaseManager.getInstance(AddPetNewActivity.this);
                ObjectPetInfo petInfo = new ObjectPetInfo();
                petInfo.setPetBirthday(relaPetBirth.getTextContext());

                petInfo.setPetName(mRelaPetName.getTextContext());
                // A null cateId is replaced with "", and the pet type is then left unset on the
                // record.
                if (cateId == null) {
                    cateId = "";
                } else {
                    petInfo.setPetType(cateId);
                }

                // Unlike the server request, the database stores the weight as displayed, unit
                // included.
                petInfo.setPetWeight(relaPetWeight.getTextContext());
                petInfo.setPetSex(sex + "");
                petInfo.setPetID(petid);
                // Reuses the edited pet's MAC address when it has one; a new pet gets an empty
                // address and device name.
                if (mList != null && !TextUtils.isEmpty(mList.getMacAddress())) {
                    petInfo.setPetDevAddress(mList.getMacAddress());
                } else {
                    petInfo.setPetDevAddress("");
                }
                petInfo.setPetDevName("");
                petInfo.setPetHeadImg(mHeadImg);
                petInfo.setPetState("0");
                petInfo.setUserID(SpUtils.getString(AddPetNewActivity.this, "userid"));
                try {
                    db.addObjectNode(petInfo);
                } catch (Exception e) {
                }
            }
        });
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Same camera launch as the chooser's camera button, but it first creates the empty temp
        // file if it does not exist. A failure to create it is only logged.
        if (requestCode == CAMERA_CODE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                if (!tempFile.exists()) {
                    try {
                        tempFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                uriPhoto = Uri.fromFile(tempFile);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriPhoto);
                startActivityForResult(intentCamera, PHOTO_REQUEST_CAREMA);
            } else if (alertDialog != null) {  // an instance recreated while the prompt was shown has no dialog
                alertDialog.dismiss();
            }
        }
    }
}

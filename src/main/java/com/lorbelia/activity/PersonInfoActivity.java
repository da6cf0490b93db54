/*
 * Shows and edits the logged-in user's profile: avatar, nickname, sex and address. initUI fills
 * the rows from SpUtils preferences and from a cached or downloaded avatar bitmap. Each row's
 * dialog only changes the on-screen TextView; nothing is sent until btnSetInfo, which reads those
 * TextViews back, compares them with the stored preferences and posts any change through
 * HttpUtils. The avatar path runs camera or gallery, then the system crop activity, then
 * onActivityResult, which shows the cropped bitmap, sets isImgCrop, and writes and uploads a PNG
 * on a background thread. isImgCrop, imgFile, tempFile and the text views are the state these
 * steps share.
 */
package com.lorbelia.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.ImageUtils;
import com.lorbelia.tools.Utils.SpUtils;
import com.lorbelia.tools.Utils.UploadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout linePre;
    private RelativeLayout relaPersonPic, relaPersonName, relaPersonSex, relaPersonAddr;
    private ImageView personPic;
    private Button btnSetInfo;
    private AlertDialog.Builder buidler;
    private AlertDialog dialog;
    /**
     * Name of the file at the external storage root that the camera is told to write to; both
     * camera launch paths reuse it, so each capture overwrites the last.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.png";
    private App app;
    private TextView textNameContent, textSexContent, textAddrContent;
    /**
     * Type_NickName and Type_Address select which title the shared text dialog gets and which
     * TextView its confirm button writes to.
     */
    private static final int Type_NickName = 1;
    private static final int Type_Address = 2;
    /**
     * Set when a crop returns a bitmap. It makes resetUserInfo treat the profile as changed even
     * when all texts match, and it guards the upload in the btnSetInfo branch, which then clears
     * it.
     */
    private boolean isImgCrop;
    private JSONObject resetInfoJson;
    private UploadUtil uploadUtil;
    /**
     * imgFile holds the path returned by saveBitmap; the background thread in onActivityResult
     * writes it and the btnSetInfo branch reads it.
     */
    private String imgFile, imgFilePath;

    /* 请求识别码 */
    private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    /* 头像文件 */
    private static File tempFile;
    private static Uri uriPhoto;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int CAMERA_CODE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        app = (App) getApplication();
        uploadUtil = new UploadUtil();
        initUI();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linePre:
                finish();
                break;
            case R.id.relaPersonPic:
                setPersonPic(this);
                break;
            case R.id.relaPersonName:
                setPersonName(this, getResources().getString(R.string.nickName), Type_NickName);
                break;
            case R.id.relaPersonSex:
                setPersonSex(this);
                break;
            case R.id.relaPersonAddr:
                setPersonAddr();
                break;
            case R.id.btnSetInfo:
                // resetUserInfo runs first, so it compares the address with the stored value
                // before surePersonAddr stores it. A finish() inside it does not stop the lines
                // after it, so the address and upload steps still run.
                resetUserInfo();
                surePersonAddr();
                // resetUserInfo above has already read this flag, so a pending crop counts as a
                // change there before it is cleared here.
                if (isImgCrop) {
                    uploadUtil.setPic(imgFile, app, 0);
                    isImgCrop = false;
                }
                break;
        }
    }

    private void initUI() {
        linePre = (LinearLayout) findViewById(R.id.linePre);
        linePre.setOnClickListener(this);
        relaPersonPic = (RelativeLayout) findViewById(R.id.relaPersonPic);
        relaPersonPic.setOnClickListener(this);
        relaPersonName = (RelativeLayout) findViewById(R.id.relaPersonName);
        relaPersonName.setOnClickListener(this);
        relaPersonSex = (RelativeLayout) findViewById(R.id.relaPersonSex);
        relaPersonSex.setOnClickListener(this);
        relaPersonAddr = (RelativeLayout) findViewById(R.id.relaPersonAddr);
        relaPersonAddr.setOnClickListener(this);
        btnSetInfo = (Button) findViewById(R.id.btnSetInfo);
        btnSetInfo.setOnClickListener(this);

        personPic = (ImageView) findViewById(R.id.personPic);

        // A bitmap from ImageUtils is preferred; only when it returns null is the avatar fetched
        // from the stored URL in getUserPic.
        Bitmap mBitmap = ImageUtils.getInfoBitmap();
        if (mBitmap != null) {
            personPic.setImageBitmap(mBitmap);
        } else {
            getUserPic();
        }

        textNameContent = (TextView) findViewById(R.id.textNameContent);
        textNameContent.setText(SpUtils.getString(this, "nickNAme"));
        textSexContent = (TextView) findViewById(R.id.textSexContent);
        // Stored sex "1" shows the man label and "2" the woman label; any other value, or none,
        // leaves the row empty.
        if (SpUtils.getString(this, "sex") != null && SpUtils.getString(this, "sex").equals("1")) {
            textSexContent.setText(R.string.man);
        } else if (SpUtils.getString(this, "sex") != null && SpUtils.getString(this, "sex").equals("2")) {
            textSexContent.setText(R.string.woman);
        } else {
            textSexContent.setText("");
        }
        textAddrContent = (TextView) findViewById(R.id.textAddrContent);
        textAddrContent.setText(SpUtils.getString(this, "Address"));
        textAddrContent.setVisibility(View.VISIBLE);

    }

    /**
     * 设置个人头像
     */
    private void setPersonPic(Context context) {
        // The builder is kept in a field that setPersonName also uses; each call replaces it with
        // a new one.
        buidler = new AlertDialog.Builder(this);
        buidler.setTitle(R.string.systemCode);
        View view = LayoutInflater.from(this).inflate(R.layout.person_pic_dialog, null);
        Button btnCamera = (Button) view.findViewById(R.id.btnCamera);
        Button btnAlbum = (Button) view.findViewById(R.id.btnAlbum);
        buidler.setView(view);
        // The dialog is kept in a field so both button listeners and onRequestPermissionsResult
        // can dismiss it.
        mPicDialog = buidler.create();
        mPicDialog.show();

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPicDialog.dismiss();
                // The camera output goes to a file on external storage, so the camera is offered
                // only when that storage is mounted.
                if (hasSdcard()) {

                    // The permission is requested whenever it is not granted; only a granted one
                    // launches the camera directly.
                    if (ContextCompat.checkSelfPermission(PersonInfoActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        String[] arrPermission = new String[]{Manifest.permission.CAMERA};
                        PersonInfoActivity.this.requestPermissions(arrPermission, CAMERA_CODE);

                    } else {
                        Intent intentCamera = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // Because EXTRA_OUTPUT points the camera at tempFile, the full image is
                        // read from that file and not from the result Intent.
                        tempFile = new File(
                                Environment.getExternalStorageDirectory(),
                                PHOTO_FILE_NAME);
                        uriPhoto = Uri.fromFile(tempFile);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriPhoto);
                        startActivityForResult(intentCamera,
                                PHOTO_REQUEST_CAREMA);

                    }

                } else {
                    Toast.makeText(context, R.string.isSD, Toast.LENGTH_LONG).show();
                }
            }
        });
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPicDialog.dismiss();
                // The picked image's Uri comes back in the result Intent and goes straight to crop
                // in onActivityResult.
                Intent intentAlbum = new Intent(Intent.ACTION_PICK);
                intentAlbum.setType("image/*");
                startActivityForResult(intentAlbum,
                        PHOTO_REQUEST_GALLERY);
            }
        });
    }

    /**
     * Shared by the nickname and address rows: hideText becomes the input hint and Type picks the
     * dialog title. The dialog goes into the dialog field, which the buttons wired by initName
     * dismiss.
     */
    private void setPersonName(Context context, String hideText, int Type) {
        buidler = new AlertDialog.Builder(this);
        if (Type == Type_NickName) {
            buidler.setTitle(R.string.updateNickName);
        } else if (Type == Type_Address) {
            buidler.setTitle(R.string.updateAddress);
        }


        buidler.setIcon(R.mipmap.icon_mypet);
        View mView = LayoutInflater.from(this).inflate(R.layout.activity_addpet_name, null);
        buidler.setView(mView);
        dialog = buidler.create();
        dialog.show();
        initName(mView, hideText, Type);
        dialog.show();
    }

    /**
     * Confirm trims the input and writes it to the TextView that Type selects, e.g. "  Bob "
     * becomes "Bob". Empty input keeps the dialog open and shows a message instead.
     */
    private void initName(View view, String hideText, final int Type) {

        final EditText mEditText = (EditText) view.findViewById(R.id.addpet_name_edittext);
        Button button_yes = (Button) view.findViewById(R.id.addpet_name_yes);
        Button button_no = (Button) view.findViewById(R.id.addpet_name_no);
        mEditText.setHint(hideText);
        button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mNick = mEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(mNick)) {
                    if (Type == Type_NickName) {
                        textNameContent.setText(mNick);
                    } else if (Type == Type_Address) {
                        textAddrContent.setText(mNick);
                    }
                    dialog.dismiss();
                } else {
                    // Any Type other than the nickname one gets the address message.
                    if (Type == Type_NickName) {
                        showText(R.string.nickIsNull);
                    } else {
                        showText(R.string.addressisNull);
                    }
                }
            }
        });
    }

    /**
     * Uses its own local builder and dialog. A choice only sets the displayed label; resetUserInfo
     * later turns that label into the stored code.
     */
    private void setPersonSex(Context context) {
        AlertDialog.Builder buidler = new AlertDialog.Builder(this);
        buidler.setTitle(R.string.updateSex);
        View view = LayoutInflater.from(this).inflate(R.layout.person_sex_dialog, null);
        RelativeLayout btnSexMan = (RelativeLayout) view.findViewById(R.id.btnSexMan);
        RelativeLayout btnSexWoman = (RelativeLayout) view.findViewById(R.id.btnSexWoman);
        buidler.setView(view);
        final AlertDialog alertDialog = buidler.create();
        alertDialog.show();
        btnSexMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSexContent.setText(R.string.man);
                alertDialog.dismiss();
            }
        });
        btnSexWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSexContent.setText(R.string.woman);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 设置个人地址
     */
    private void setPersonAddr() {
        setPersonName(this, getResources().getString(R.string.personAddrText), Type_Address);
    }

    /**
     * Stores the displayed address under "Address" only when its trimmed text is not empty; an
     * empty address is not written here.
     */
    private void surePersonAddr() {
        String addrEdt = textAddrContent.getText().toString().trim();
        textAddrContent.setVisibility(View.VISIBLE);
        if (!addrEdt.equals("")) {
            textAddrContent.setText(addrEdt);
            SpUtils.setData(this, "Address", addrEdt);
        }
    }

    AlertDialog mPicDialog;

    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        // True only when the external storage state equals MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled pick, capture or crop matches none of
        // the branches and changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        // 从相册返回的数据
        if (resultCode == RESULT_OK
                && requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                // 得到图片的Uri
                Uri uri = data.getData();
                crop(uri);
            }

        } else if (resultCode == RESULT_OK
                && requestCode == PHOTO_REQUEST_CAREMA) {
            // 从相机返回的数据
            if (hasSdcard()) {
                // tempFile is null until a camera launch has created it in this process, and then
                // no crop is started.
                if (tempFile != null) {
                    crop(Uri.fromFile(tempFile));
                }
            } else {
                Toast.makeText(this, R.string.SDcardNotFound,
                        Toast.LENGTH_LONG).show();
            }

        } else if (resultCode == RESULT_OK
                && requestCode == PHOTO_REQUEST_CUT) {// 从剪切图片返回的数据
            if (data != null) {
                // crop asks for "return-data", so the cropped image arrives inline as the "data"
                // extra and not as a file.
                Bitmap bitmapCrop = data.getParcelableExtra("data");
                if (bitmapCrop != null) {
                    personPic.setImageBitmap(bitmapCrop);
                    // Caching the bitmap and setting isImgCrop lets the save and upload below run
                    // and marks the profile as changed for resetUserInfo.
                    ImageUtils.saveBitmapToCache(bitmapCrop);
                    isImgCrop = true;

                }
                //Crop完之后，开启一个线程，上传头像
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (isImgCrop) {
                            imgFile = saveBitmap(bitmapCrop);
                            uploadUtil.setPic(imgFile, app, 0);
                        }

                    }
                }).start();
            }

        }
    }

    /**
     * Builds the path from the app image directory and the login username, e.g. directory "/d/img"
     * and username "alice" give "/d/img/alice.png", so each save overwrites the same user's file.
     * An IOException is only printed, and the path is returned either way.
     */
    public String saveBitmap(Bitmap bm) {

        imgFilePath = Constant.getImgSaveDir(this) + File.separator + SpUtils.getString(this, "username_login") + ".png";
        File f = new File(imgFilePath);
        try {
            FileOutputStream out = new FileOutputStream(f);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgFilePath;
    }

    /**
     * 剪切图片
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);

        intent.putExtra("outputFormat", "PNG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        // With return-data true the crop activity puts the cropped bitmap in the result Intent,
        // which onActivityResult reads.
        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }


    /**
     * Reads the three displayed values back from the TextViews and maps the sex label to a code:
     * only the man label gives "1", and any other text, even an empty one, gives "2".
     */
    public void resetUserInfo() {
        final String nickName = textNameContent.getText().toString().trim();
        String sexTemp = textSexContent.getText().toString().trim();
        String textAddress = textAddrContent.getText().toString().trim();
        final String sex;
        if (sexTemp.equals(getResources().getString(R.string.man))) {
            sex = "1";
        } else {
            sex = "2";
        }

        final String mNick = SpUtils.getString(this, "nickNAme");
        final String mSex = SpUtils.getString(this, "sex");
        final String addr = SpUtils.getString(this, "Address");
        //判断是否有过修改，如果没有修改，直接关闭此页面
        if (nickName.equals(mNick) && sex.equals(mSex) && textAddress.equals(addr) && !isImgCrop) {
            finish();
        } else {
            // The address is saved locally before the request and whatever the server answers; sex
            // and nickname are saved only after a success code.
            SpUtils.setData(this,"Address",textAddress);
            String Userid = SpUtils.getString(this, "userid");
            String token = SpUtils.getString(this, "tocket");

            resetInfoJson = new JSONObject();
            try {
                resetInfoJson.put("FuncTag", Constant.FuncUserUpdata);
                resetInfoJson.put("token", token);
                resetInfoJson.put("userId", Userid);
                // The nickname is URL-encoded twice, e.g. "a b" becomes "a+b" and then "a%2Bb".
                resetInfoJson.put("nickName", URLEncoder.encode(URLEncoder.encode(nickName, "utf-8"), "UTF-8"));
                resetInfoJson.put("sex", sex);
                resetInfoJson.put("userpic", "");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Posts the update JSON through HttpUtils; each response path dismisses app.diaLog
            // when it exists.
            HttpUtils.getHttpUtils(this, app).setContext(this).getHttpData(resetInfoJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        int TagCode = jsonObject.getInt("TagCode");
                        if (TagCode == Constant.CodeSuccess) {
                            // On success the stored avatar URL key is set to null, and the new sex
                            // and nickname are stored before the activity closes.
                            SpUtils.setData(PersonInfoActivity.this, "userPic", null);
                            SpUtils.setData(PersonInfoActivity.this, "sex", sex);
                            SpUtils.setData(PersonInfoActivity.this, "nickNAme", nickName);
                            finish();
                        }
                        // A user-not-found code shows a message; any other code only dismisses the
                        // progress dialog in the finally block.
                        if (TagCode == Constant.CodeUserNotExist) {
                            showText(R.string.userNotExist);
                        }

                    } catch (JSONException mE) {
                        // A response without an int TagCode is ignored; the finally block still
                        // dismisses the dialog before the return.
                        return;
                    } finally {
                        if (app.diaLog != null) {
                            app.diaLog.dismiss();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Only a timeout shows a message; every error still dismisses the progress
                    // dialog.
                    if (volleyError instanceof TimeoutError) {
                        showText(R.string.connectionTimeout);
                    }
                    if (app.diaLog != null) {
                        app.diaLog.dismiss();
                    }
                }
            });

        }
    }

    private void getUserPic() {
        String url = SpUtils.getString(this, "userPic");
        // Skips the request when the stored URL is empty or is the literal "None".
        if (!TextUtils.isEmpty(url) && !url.equals("None")) {
            HttpUtils.getHttpUtils(this, app).setContext(this).getHttpImg(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // The downloaded bitmap is cached through ImageUtils and shown; the empty
                    // error listener leaves the current image as it is.
                    ImageUtils.saveBitmapToCache(bitmap);
                    personPic.setImageBitmap(bitmap);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_CODE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Same launch as the granted branch in setPersonPic: the camera writes to
                // tempFile, and onActivityResult crops that file.
                Intent intentCamera = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                tempFile = new File(
                        Environment.getExternalStorageDirectory(),
                        PHOTO_FILE_NAME);
                uriPhoto = Uri.fromFile(tempFile);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriPhoto);
                startActivityForResult(intentCamera,
                        PHOTO_REQUEST_CAREMA);
            } else if (mPicDialog != null) {
                // An instance recreated while the prompt was shown has no dialog of its own.
                mPicDialog.dismiss();
            }
        }
    }
}

/*
 * Runs a camera scanner that looks for printed text and matches it to a book. Each OpenCV camera
 * frame is rotated and classified by an SVM model. After 20 positive frames in a row with no
 * device movement, the frame is cropped to the on-screen scan area, sent to cloud OCR and uploaded
 * as an image. The recognized words are then posted to a server, which answers with a book and
 * section to open in VideoActivity. An album image can go through the same OCR path instead.
 * Cur_State, count and NumFrame are shared between the camera thread, sensor callbacks and network
 * callbacks, and usage counters are kept in Statistics and persisted through SpUtils.
 */
package com.gallebex.scanningschool.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallebex.scanningschool.ContantsApplication;
import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.bean.contentbean.BookList;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.PredictLabel;
import com.gallebex.scanningschool.util.PreferencesUtils;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.ToastUtils;
import com.gallebex.scanningschool.util.View.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.ml.CvSVM;

/**
 * Receives camera frames through CvCameraViewListener2; the listener is attached in onCreate and
 * the camera is enabled from mLoaderCallback in onResume.
 */
public class ScanActivity extends AppCompatActivity implements CameraBridgeViewBase.CvCameraViewListener2 {

    /**
     * Source of frames for onCameraFrame; its flash mode is switched by the flashlight button.
     */
    private JavaCameraView mCVCamera;
    private RelativeLayout layout_view;
    /**
     * mRgba is allocated in onCameraViewStarted and then replaced on every frame by the Mat the
     * camera supplies; mTmp is only allocated and released.
     */
    private Mat mRgba,mTmp;
    /**
     * Stays null until mLoaderCallback has loaded the model, which happens on each successful
     * onResume.
     */
    private CvSVM svm;
    /**
     * 1 means frames are being classified; 0 means a capture or album image is being recognized,
     * so detection is paused. The OCR error path, the not-found path and network failure set it
     * back to 1.
     */
    private int Cur_State = 1;
    /**
     * Frames seen since detection last (re)started; classification begins only once it passes 25,
     * giving the camera time to settle each time it is reset to 0.
     */
    private int NumFrame = 0;
    /**
     * Label of the latest frame; 1.0f counts as text present.
     */
    private float result;
    /**
     * Same list object as in Statistics; album OCR results are appended to it and persisted.
     */
    private List<String> scan_text;
    /**
     * Consecutive positive frames. It reaches 20 to trigger a capture and is reset by a negative
     * frame, by detected motion, by an album pick, or when detection restarts.
     */
    private int count = 0;
    /** 闪光灯*/
    private int openLight=0;
    private ImageView imageView1;
    private TextView textView;
    /**
     * height and width are measured from layout_view after layout. They give the crop size in
     * scaleBitmap and the travel distance of the scan-line animation.
     */
    private int height;
    private int width;
    /**
     * Start of the current visible period; onStop turns the difference into seconds on this page.
     */
    private long onResumeTime;
    private List<Integer> onescan_number;
    /**
     * ocrfailed_number and nobook_number are read from Statistics, incremented and persisted by
     * the failure paths. In onCreate both are still 0, so the value appended there is 0.
     */
    private int ocrfailed_number;
    private int nobook_number;
    /**
     * Filled from a status-"0" server reply and passed to VideoActivity; book_index / 100 is
     * stored as the booklet index.
     */
    private int book_index, section_index;
    /**
     * Status string of the last word-upload reply; it selects the branch taken on the UI thread.
     */
    private String status;
    private String booklet_subject,booklet_name;
    /**
     * Creation time of the activity; scan duration is measured from here to success_time.
     */
    private long instance_time;
    private long success_time;

    /**
     * Called directly from onResume once OpenCV is loaded. It enables the camera and copies the
     * raw SVM model into a private file, because CvSVM.load reads from a file path rather than a
     * resource stream.
     */
    BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                {
                    mCVCamera.enableView();

                    InputStream is_svm = getResources().openRawResource(R.raw.svmmodel);
                    File svmDir = getDir("svm", Context.MODE_PRIVATE);
                    File mSvmFile = new File(svmDir, "svmmodel.xml");
                    FileOutputStream os_svm = null;
                    try {
                        os_svm = new FileOutputStream(mSvmFile);
                        byte[] buffer_svm = new byte[4096];
                        int bytesRead_svm;
                        // Copies the resource in 4096-byte chunks until read reports end of stream
                        // with -1.
                        while ((bytesRead_svm = is_svm.read(buffer_svm)) != -1) {
                            os_svm.write(buffer_svm, 0, bytesRead_svm);
                        }
                        is_svm.close();
                        os_svm.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // A new model instance is created and loaded on every resume, replacing the
                    // previous one.
                    svm = new CvSVM();
                    svm.load(mSvmFile.getAbsolutePath());
                }
                break;
                default:
                    break;
            }
        }
    };

    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_GENERAL = "general";
    private static final int REQUEST_CODE_GENERAL_BASIC = 106;
    private String contentType;
    /**
     * Capture file set by saveBitmap and read by upImage, so saveBitmap must run first.
     */
    private File mFile;
    /**
     * Form body built in upImageOcr; it depends on whether the user is signed in.
     */
    private FormBody requestBody;
    /**
     * Status field of the image-upload reply; it is set asynchronously on the network thread.
     */
    private String statusImage;
    private SensorManager mSensorManager;
    /**
     * Baseline x acceleration; the sensor listener keeps the y and z baselines, and all three are
     * resampled whenever isfirst is true.
     */
    private float X_LATERAL;
    /**
     * Set to true on each positive frame so the next sensor event takes a fresh baseline, which
     * makes motion relative to the latest sighting of text.
     */
    private boolean isfirst = true;
    /**
     * x and y are layout_view's left and top in its parent, used as the crop origin in
     * scaleBitmap.
     */
    private int x;
    private int y;
    /**
     * Overlay with the spinning img, shown while recognition is pending and hidden when detection
     * restarts.
     */
    private RelativeLayout showDialog;
    private ImageView img;
    private RotateAnimation rotate;
    private TranslateAnimation animation;
    private int paramHight;
    private int num;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_scantest);
        // Adds one entry per scan session to the shared list and persists the whole list.
        onescan_number = Statistics.getInstance().onescan_number;
        onescan_number.add(ocrfailed_number+nobook_number);
        SpUtils.putIntList(getApplicationContext(),"onescan_number",onescan_number);
        scan_text = Statistics.getInstance().scan_text;
        MobclickAgent.onEvent(this, "ScanActivity");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Per-session count of OCR results; recGeneralBasic increments it.
        Statistics.getInstance().scan_number = 0;

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mCVCamera = (JavaCameraView) findViewById(R.id.camera_view);
        mCVCamera.setCvCameraViewListener(this);
        instance_time = System.currentTimeMillis();
        // Appends this opening time to a persisted list of scanner openings.
        List<Long> video_scan_time = SpUtils.getLongList(getApplicationContext(), "video_scan_time_main");
        video_scan_time.add(instance_time);
        SpUtils.putLongList(getApplicationContext(), "video_scan_time_main", video_scan_time);
        // Runs only on the first scan ever: the current open_seq is copied to first_scan and the
        // flag is cleared, so later openings skip it.
        boolean isFirstSan = SpUtils.getBoolean(getApplicationContext(), "isFirstSan", true);
        if (isFirstSan) {
            int open_seq = SpUtils.getInt(getApplicationContext(), "open_seq", 0);
            SpUtils.putInt(getApplicationContext(), "first_scan", open_seq);
            SpUtils.putBoolean(getApplicationContext(), "isFirstSan", false);
        }
        initView();
    }

    private ImageView image;

    /**
     * Binds views, builds both animations and attaches click handlers. The scan-line animation is
     * created only after layout, because it needs layout_view's measured height.
     */
    private void initView() {
        image = (ImageView) findViewById(R.id.image);
        layout_view = (RelativeLayout) findViewById(R.id.layout_view);
        ViewTreeObserver vto = layout_view.getViewTreeObserver();
        // Width and height are 0 before layout. The listener removes itself first, so the
        // measurements and animation are taken once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layout_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                height = layout_view.getHeight();
                width = layout_view.getWidth();
                ViewGroup.LayoutParams params = layout_view.getLayoutParams();
                paramHight = params.height;
                x = layout_view.getLeft();
                y = layout_view.getTop();
                // Moves the scan line from the top to the bottom of layout_view over 2 seconds and
                // back, repeated up to 10000 times.
                animation = new TranslateAnimation(0, 0, 0, height);
                animation.setDuration(2000);
                animation.setRepeatCount(10000);
                animation.setRepeatMode(Animation.REVERSE);
                image.setAnimation(animation);
            }
        });
        showDialog = (RelativeLayout) findViewById(R.id.showDialog);
        img = (ImageView) findViewById(R.id.img);
        // The spinner turns 0 to 359 degrees around its own centre once per second; a repeat count
        // of -1 makes it endless.
        rotate = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(1000);//设置动画持续周期
        rotate.setRepeatCount(-1);//设置重复次数
        rotate.setFillAfter(false);//动画执行完后是否停留在执行完的状态
        mCVCamera.setCameraIndex(JavaCameraView.CAMERA_ID_ANY);
        imageView1 = (ImageView) findViewById(R.id.flashlight);
        textView = (TextView) findViewById(R.id.tv_flash);
        // Toggles the flash: from off it passes mode 4 to setFlashMode and logs tap key 24_4, and
        // from on it passes mode 1 and logs 24_3.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openLight == 0) {
                    // The pre-increment stores the new running total of taps in the map, which is
                    // then persisted whole.
                    Statistics.getInstance().touchs.put("24_4", ++Statistics.getInstance().sc_4);
                    SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                    imageView1.setImageResource(R.mipmap.shan);
                    textView.setText("关闭闪光灯");
                    mCVCamera.setFlashMode(ScanActivity.this, 4);
                    openLight = 1;
                } else if (openLight == 1) {
                    Statistics.getInstance().touchs.put("24_3", ++Statistics.getInstance().sc_3);
                    SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                    imageView1.setImageResource(R.mipmap.shan_white);
                    textView.setText("打开闪光灯");
                    mCVCamera.setFlashMode(ScanActivity.this, 1);
                    openLight = 0;
                }
            }
        });
        // Close button: logs the tap, increments and persists the close counter, then leaves the
        // scanner.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.getInstance().touchs.put("24_1", ++Statistics.getInstance().sc_1);
                SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                Statistics.getInstance().scanclose_number += 1;
                SpUtils.putInt(getApplicationContext(),"scanclose_number", Statistics.getInstance().scanclose_number);
                finish();
            }
        });
        // Opens the picker; the chosen image comes back to onActivityResult with
        // Crop.REQUEST_PICK.
        findViewById(R.id.open_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.getInstance().touchs.put("24_2", ++Statistics.getInstance().sc_2);
                SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                Crop.pickImage(ScanActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        System.out.println(" onActivityResult result.getData() " + (result == null ? "null" : result.getData()));
        if (resultCode == RESULT_OK) {
            Cur_State = 0;
            count = 0;
            showDialog.setVisibility(View.VISIBLE);
            img.setAnimation(rotate);
            // 相册选图的请求码
            if (requestCode == Crop.REQUEST_PICK) {
                Statistics.getInstance().album_number += 1;
                SpUtils.putInt(getApplicationContext(),"album_number", Statistics.getInstance().album_number);
                Uri uri = result.getData();
                // Resolves the content URI to a file path through the MediaStore DATA column. A
                // null or empty cursor starts no recognition.
                Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);//返回一个cursor
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String ImageURL = cursor.getString(columnIndex);
                    // The OCR JSON goes to decodeJson, which posts the words to the server, and is
                    // also stored in scan_text.
                    recGeneralBasic(ImageURL, new ServiceListener() {
                        @Override
                        public void onResult(String result) {
                            // 调用成功，返回GeneralResult对象
                            decodeJson(result);
                            scan_text.add(result);
                            SpUtils.putStringList(getApplicationContext(),"scan_text",scan_text);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mSensorManager.registerListener(myAccelerometerListner, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        onResumeTime = System.currentTimeMillis();
        if (!OpenCVLoader.initDebug()) {
            ToastUtils.show(ScanActivity.this,"摄像头打开失败");
        } else {
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        mRgba = new Mat(height, width, CvType.CV_8UC4);
        mTmp = new Mat(height, width, CvType.CV_8UC4);
    }

    @Override
    public void onCameraViewStopped() {
        mRgba.release();
        mTmp.release();
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        mRgba = inputFrame.rgba();

        NumFrame++;
        if (Cur_State == 1 && NumFrame > 25) {
            predict(svm, mRgba);
        }
        return mRgba;
    }

    /**
     * 用来检测屏幕中是否有文字，如果有文字则保存，没有则重复监测
     * @param svm
     * @param mRgba
     */
    private void predict(CvSVM svm, Mat mRgba) {
        Mat rgbMat = new Mat();
        Bitmap bmpOut = Bitmap.createBitmap(mRgba.cols(), mRgba.rows(), Bitmap.Config.ARGB_8888);//创建一个跟rgb一样大的空Bitmap图片
        Utils.matToBitmap(mRgba, bmpOut);//将得到的rgb图像转换成Bitmap类型图片

        // The rotated bitmap has width and height swapped, for instance 640x480 becomes 480x640.
        Bitmap bmp = adjustPhotoRotation(bmpOut, 90);//调整图像方向
        Utils.bitmapToMat(bmp, rgbMat);
        //预测
        result = PredictLabel.predictLabel(svm, rgbMat);
        //A、首先判断result是否为1
        if (result == 1.0f) {
            //B、如果是，则判断当前的状态是否为检测有无边框
            if (Cur_State == 1) {
                //C、如果是，则计数器加一，否则跳过
                count ++;
                isfirst = true;
                //D、判断计数器是否等于20
                if (count == 20) {
                    //E、如果等于20,则
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog.setVisibility(View.VISIBLE);
                            img.setAnimation(rotate);
                        }
                    });
                    // The frame is stretched to the full screen size in pixels, so layout_view's
                    // coordinates can be used to cut out the scan area.
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int width = dm.widthPixels;    // 屏幕宽度（像素）
                    int height = dm.heightPixels;    // 屏幕高度（像素）
                    final Bitmap bitmap = scaleBitmap(bmp, width, height);
                    // saveBitmap writes mFile and starts OCR; upImage then uploads the same file.
                    // Setting Cur_State to 0 stops further captures until a failure path sets it
                    // back to 1.
                    saveBitmap(bitmap);
                    upImage();
                    Cur_State = 0;//E1、将状态切换为停止检测

                }
            }
        }
        //F、否则将计数器置零
        else {
            count = 0;
        }
        // Frees the per-frame Mat and bitmaps so memory does not grow at camera frame rate.
        rgbMat.release();
        bmpOut.recycle();
        bmp.recycle();
    }

    /**
     * 按比例缩放图片，并裁剪出扫描区域
     * @param origin
     * @param newWidth
     * @param newHeight
     * @return
     */
    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }
        int heightImg = origin.getHeight();
        int widthImg = origin.getWidth();
        float scaleWidth = ((float)newWidth/widthImg);
        float scaleHeight = ((float)newHeight/heightImg);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, widthImg, heightImg, matrix, false);
        // The crop size comes from the layout_view fields width and height, not from the
        // parameters.
        Bitmap bitmap = Bitmap.createBitmap(newBM, x, y, width, height);
        if (!origin.isRecycled()) {
            origin.recycle();
        }
        return bitmap;
    }

    /**
     * Draws bm rotated by orientationDegree onto a new bitmap with its width and height swapped.
     * The rotation is about the centre, then a translation moves where the origin landed to the
     * target corner. For 90 degrees on a 640x480 input the origin goes to (480, 0) of a 480x640
     * result.
     */
    Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree)
    {
        Matrix m = new Matrix();
        m.setRotate(orientationDegree, (float) bm.getWidth()/2, (float) bm.getHeight()/2);
        float targetX, targetY;
        if (orientationDegree == 90) {
            targetX = bm.getHeight();
            targetY = 0;
        } else {
            targetX = bm.getHeight();
            targetY = bm.getWidth();
        }
        // The rotated matrix's translation entries give where the source origin ended up, so the
        // postTranslate offset moves it exactly to (targetX, targetY).
        final float[] values = new float[9];
        m.getValues(values);
        float x1 = values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MTRANS_Y];
        m.postTranslate(targetX - x1, targetY - y1);
        Bitmap canvasBitmap = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(bm, m, paint);
        return canvasBitmap;
    }
    /**
     * Overwrites pic.jpg in the app's files directory with PNG data, where the quality value has
     * no effect. OCR starts on the saved path only if compress returns true.
     */
    public void saveBitmap(Bitmap bitmap){
        mFile = new File(getFilesDir(), "pic.jpg");
        if (mFile.exists()) {
            mFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(mFile);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                Log.i("asd", mFile.getAbsolutePath());
                recGeneralBasic(mFile.getAbsolutePath(), new ServiceListener() {
                    @Override
                    public void onResult(String result) {
                        // 调用成功，返回GeneralResult对象
                        decodeJson(result);
                    }
                });
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /*
   * 图片上传的方法，将图片以post请求的方式上传到服务器
   * */
    public void upImage() {
        //创建上传的图片
        File file = mFile;
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.connectTimeout(5, TimeUnit.SECONDS) //设置连接服务器超时
                .writeTimeout(5, TimeUnit.SECONDS); //设置向服务器写入数据超时
        final OkHttpClient client = ClientBuilder.build();
        MediaType type = MediaType.parse("image/png");
        RequestBody requestBody = null;
        if (!TextUtils.isEmpty(MainActivity.phone_number)) {
            requestBody = new MultipartBody.Builder()
                    .addFormDataPart("phone_number", MainActivity.phone_number)
                    .addFormDataPart("image", "scPic.png", RequestBody.create(type, file))
                    .build();

        } else {
            requestBody = new MultipartBody.Builder()
                    .addFormDataPart("image", "scPic.png", RequestBody.create(type, file))
                    .build();
        }

        Request request = new Request.Builder()
                .header("Authorization", "Client-ID ...")
                .url("http://203.0.113.10:80/api/users/image_sample/")
                .post(requestBody)
                .build();

        // Both callbacks run on an OkHttp background thread; the reply's status is stored in
        // statusImage.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TAG", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String val = response.body().string();
                    Log.e("TAG", "onResponse: " + val);
                    JSONObject result = null;
                    try {
                        result = new JSONObject(val);
                        statusImage = result.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Delivers the raw OCR JSON string to the caller, which decides what to do with it.
     */
    public interface ServiceListener {
        void onResult(String result);
    }

    /**
     * Runs general text recognition on the file at filePath with direction detection enabled. On
     * success it counts the result and hands the SDK's raw JSON to listener. On error it restores
     * scanning.
     */
    public void recGeneralBasic(String filePath, final  ServiceListener listener) {
        GeneralBasicParams param = new GeneralBasicParams();
        param.setDetectDirection(true);
        param.setImageFile(new File(filePath));

        OCR.getInstance().recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            //保存进入识别结果的数量
            public void onResult(GeneralResult result) {
                // Per-session count of successful recognitions, reset to 0 in onCreate and
                // persisted after each result.
                Statistics.getInstance().scan_number++;
                PreferencesUtils.putInt(getApplicationContext(), "scan_number", Statistics.getInstance().scan_number);
                // 调用成功，返回GeneralResult对象
                StringBuilder sb = new StringBuilder();
                for (WordSimple wordSimple : result.getWordList()) {
                    // wordSimple不包含位置信息
                    WordSimple word = wordSimple;
                    sb.append(word.getWords());
                    sb.append("\n");
                }
                listener.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                // 调用失败，返回OCRError对象
                //保存
                ocrfailed_number = Statistics.getInstance().ocrfailed_number;
                ocrfailed_number++;
                SpUtils.putInt(getApplicationContext(),"ocrfailed_number",ocrfailed_number);
                showDialog.setVisibility(View.GONE);
                img.clearAnimation();
                // Resetting NumFrame, Cur_State and count restarts detection with the 25-frame
                // settling period and an empty run of positives.
                NumFrame = 0;
                Cur_State = 1;
                count=0;
                ToastUtils.show(ScanActivity.this,"请将文字对准拍照区域,或者从相册选择一张图片");
            }
        });
    }

    /*
  * 上传识别文字到服务器
  * */
    public void upImageOcr(String s, int log_id) {
        File mfile_ocr = new File(ContantsApplication.EXTERNALSTORAGEDIR + File.separator + "Scanning" + File.separator + "book.png");
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.connectTimeout(5, TimeUnit.SECONDS) //设置连接服务器超时
                .writeTimeout(5, TimeUnit.SECONDS); //设置向服务器写入数据超时
        final OkHttpClient client = ClientBuilder.build();
        //创建RequestBody
        if (MainActivity.sign.equals("true")) {
            //登录
            requestBody= new FormBody.Builder()
                    .add("phone_number", MainActivity.phone_number)
                    .add("access_token",MainActivity.access_token)
                    .add("log_id", log_id + "")
                    .add("words_result", s)
                    .build();
            Log.i("xxx", "upImageOcr: ");
        } else {
            //未登录
            requestBody= new FormBody.Builder()
                    .add("log_id", log_id + "")
                    .add("words_result", s)
                    .build();
        }
        //通过请求格式，定义请求服务器的地址
        Request request = new Request.Builder()
                .addHeader("User-Agent", "android")
                .header("Content-Type", " charset=utf-8;")
                .url("http://203.0.113.10:80/api/resource/ocr/")
                .post(requestBody)
                .build();

        //发送一个Call请求
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The failure callback is off the UI thread, so the reset and toast are posted to
                // it. Non-2xx replies and unparsable JSON also end up here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nobook_number = Statistics.getInstance().nobook_number;
                        nobook_number++;
                        SpUtils.putInt(getApplicationContext(),"nobook_number",nobook_number);
                        showDialog.setVisibility(View.GONE);
                        img.clearAnimation();
                        NumFrame = 0;
                        Cur_State = 1;
                        count=0;
                        ToastUtils.show(ScanActivity.this,"没有这本书呢，换一本试一试");
                    }
                });
                Log.i("xxx", "body: onFailure" + e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    success_time = System.currentTimeMillis();
                    // Seconds from opening the scanner to a successful reply, using integer
                    // division: 12,700 ms gives 12.
                    Statistics.getInstance().scan_times.add((success_time - instance_time)/1000);
                    SpUtils.putLongList(getApplicationContext(), "scan_time", Statistics.getInstance().scan_times);
                    final String body = response.body().string();
                    JSONObject result;
                    try {
                        result = new JSONObject(body);
                        status = result.getString("status");
                        // Only status "0" carries book fields; for other statuses the previous
                        // values are kept.
                        if (status.equals("0")) {
                            book_index = result.getInt("book_index");
                            section_index = result.getInt("section_index");
                            booklet_subject=result.getString("booklet_subject");
                            booklet_name=result.getString("booklet_name");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Bad JSON is handled like a network failure, so the screen returns to
                        // scanning instead of staying on the spinner.
                        onFailure(call, new IOException(e));
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status.equals("0")) {
                                saveBookList();
                                // Stops the scan-line animation, then opens VideoActivity with the
                                // book and section indices and finishes, so Back does not return
                                // to the scanner.
                                animation.cancel();
                                Intent intent = new Intent(ScanActivity.this, VideoActivity.class);
                                intent.putExtra("sign", MainActivity.sign);
                                intent.putExtra("book_index", book_index);
                                intent.putExtra("section_index", section_index);
                                intent.putExtra("video_action",1);
                                startActivity(intent);
                                ScanActivity.this.finish();
                                img.clearAnimation();
                            } else if (status.equals("1")) {
                                nobook_number = Statistics.getInstance().nobook_number;
                                nobook_number++;
                                SpUtils.putInt(getApplicationContext(),"nobook_number",nobook_number);
                                showDialog.setVisibility(View.GONE);
                                img.clearAnimation();
                                Cur_State = 1;
                                NumFrame = 0;
                                count=0;
                                ToastUtils.show(ScanActivity.this,"没有这本书呢，换一本试一试");
                            } else if (status.equals("2")) {
                                ToastUtils.show(ScanActivity.this,"该手机号已经被注册");
                                Intent intent = new Intent(ScanActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (status.equals("3")) {
                                ToastUtils.show(ScanActivity.this,"系统错误");
                                finish();
                            }
                        }
                    });
                } else {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }
    /**
     * Keeps a local JSON list of scanned booklets, only when not signed in. Each booklet index is
     * book_index / 100, so 1203 is stored as 12. A booklet already in the list is not added again.
     */
    public void saveBookList() {
        // 在未登录的情况下才在本地保存图书信息
        if (!MainActivity.sign.equals("true")) {
            SharedPreferences sp = getSharedPreferences("SP_BOOK_List", MODE_PRIVATE);
            Gson gson = new Gson();
            List<BookList> booklist = new ArrayList<BookList>();
            String bookListJson = sp.getString("KEY_BOOK_LIST_DATA", "");
            if (bookListJson != "") {
                // Parses the stored list and collects the indices as strings, so they can be
                // compared with book_index / 100 + "".
                booklist = gson.fromJson(bookListJson, new TypeToken<List<BookList>>() {}.getType());
                List<String> lists = new ArrayList<String>();
                for (int i = 0; i < booklist.size(); i++) {
                    lists.add(i, booklist.get(i).getBooklet_index() + "");
                }
                if (!lists.contains(book_index / 100 + "")) {
                    BookList book = new BookList();
                    book.setBooklet_name(booklet_name);
                    book.setBooklet_subject(booklet_subject);
                    book.setBooklet_index(book_index / 100);
                    booklist.add(book);
                    String jsonStr = gson.toJson(booklist);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("KEY_BOOK_LIST_DATA", jsonStr);
                    // commit writes synchronously, so the list is saved before VideoActivity
                    // starts.
                    editor.commit();
                }
            } else {
                BookList book = new BookList();
                book.setBooklet_name(booklet_name);
                book.setBooklet_subject(booklet_subject);
                book.setBooklet_index(book_index / 100);
                booklist.add(book);
                String jsonStr = gson.toJson(booklist);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("KEY_BOOK_LIST_DATA", jsonStr);
                editor.commit();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isFinishing()) {
            this.finish();
        }
    }
    /**
     * Resets count when the device moves. Each axis is compared with a baseline taken whenever
     * isfirst is true. Example: baseline z 9.8 and a reading of 12.0 differ by 2.2, which exceeds
     * 2, so count goes to 0. A difference of exactly 2 is not treated as motion.
     */
    SensorEventListener myAccelerometerListner = new SensorEventListener() {
        private float Z_VERTICAL;
        private float Y_LONGITUDINAL;
        String TAG = "xxx";
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (isfirst) {
                    X_LATERAL = sensorEvent.values[0];
                    Y_LONGITUDINAL = sensorEvent.values[1];
                    Z_VERTICAL = sensorEvent.values[2];
                    isfirst = false;
                }
                float X_lateral = sensorEvent.values[0];
                float Y_longitudinal = sensorEvent.values[1];
                float Z_vertical = sensorEvent.values[2];

                if (Math.abs(X_lateral - X_LATERAL) > 2 || Math.abs(Y_longitudinal - Y_LONGITUDINAL) > 2 || Math.abs(Z_vertical - Z_VERTICAL) > 2) {
                    // 检测到运动
                    count = 0;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };
    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(myAccelerometerListner);
        super.onPause();
    }
    /**
     * Joins each words entry of the OCR words_result array with a trailing space and passes the
     * text with log_id to upImageOcr. Example: "Math" and "Grade 3" become "Math Grade 3 ". On any
     * exception nothing is posted and "" is returned.
     */
    public String decodeJson(String text) {
        String str = "";
        StringBuffer buffer;
        try {
            JSONObject object = new JSONObject(text);
            JSONArray array = object.getJSONArray("words_result");
            int log_id = object.getInt("log_id");
            Log.i("xxx", "decodeJson: " + log_id);
            buffer = new StringBuffer();

            for (int i = 0; i < array.length(); i++) {
                JSONObject object2 = (JSONObject) array.get(i);
                String word = object2.getString("words");
                buffer.append(word + " ");
            }
            upImageOcr(buffer.toString(), log_id);
            str = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    protected void onStop() {
        super.onStop();
        SpUtils.putInt(getApplicationContext(), "terminate_pageid", 24);
        long onStopTime = System.currentTimeMillis();
        HashMap<String, Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(), "page_remain_times");
        if (page_remain_times == null) {
            Statistics.getInstance().page_remain_times.put("24", (int)((onStopTime - onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times",Statistics.getInstance().page_remain_times);
        } else {
            page_remain_times.put("24", (int)((onStopTime - onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times",page_remain_times);
        }
    }

}

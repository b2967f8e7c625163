/*
 * Shows a QR code built from the "encodeResult" string in the starting intent, with a confirm area
 * that closes the screen. onCreate calls readIntent, initViews and generateQrCode in that order,
 * because encoding needs both the string and the image view. The activity does not finish when the
 * user touches outside it.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.EncoderManager;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseActivity;

public class QRCodeActivity extends BaseActivity
{
    private ImageView qrImage;
    
    private String encodeResult;
    
    private View confirmView;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_qrcode_layout);
        readIntent();
        initViews();
        generateQrCode();
    }
    
    private void generateQrCode()
    {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        // Called from onCreate on the UI thread, so the Runnable runs at once: the wait dialog is
        // shown and hidden within the same pass.
        runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                try
                {
                    // The size argument 400 is passed to the encoder. On WriterException only the
                    // stack trace is printed, and the image view keeps its previous state.
                    Bitmap qrcode = EncoderManager.encodeToQR(encodeResult, 400);
                    qrImage.setVisibility(View.VISIBLE);
                    qrImage.setImageBitmap(qrcode);
                }
                catch (WriterException e1)
                {
                    e1.printStackTrace();
                }
                // Placed after the try block, so the dialog is hidden whether or not encoding
                // succeeded.
                hindProgressDialog();
            }
        });
        
    }
    
    private void initViews()
    {
        qrImage = (ImageView) findViewById(R.id.qrcode_image);
        confirmView = findViewById(R.id.confirm_parent);
        confirmView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    private void readIntent()
    {
        encodeResult = getIntent().getStringExtra("encodeResult");
        setFinishOnTouchOutside(false);
    }
}

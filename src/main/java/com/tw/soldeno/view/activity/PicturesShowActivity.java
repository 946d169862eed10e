/*
 * Shows three fixed drawables in a three-column grid. Tapping one hides the grid and the statement
 * area and shows a zoomable PhotoView, animated from the tapped thumbnail's position. Tapping the
 * enlarged photo, the title-bar back button or the system back key each animate it back to that
 * saved position, then restore the grid. clickedImageInfo is the state these paths share, and each
 * reverse animation reads it.
 */
package com.tw.soldeno.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.customview.view.PicturesClickImage.ImageState;
import com.tw.soldeno.customview.view.PicturesClickImage.PhotoView;
import com.tw.soldeno.view.SoldeNoBaseActivity;
import com.tw.soldeno.view.adapter.PictureAdapter;

public class PicturesShowActivity extends SoldeNoBaseActivity {

    private LinearLayout statementLayout;
    private TextView titleView;
    private ImageButton backButton;
    private RecyclerView photoList;
    private PhotoView enlargedPhoto;

    /**
     * Captured on each thumbnail tap. The reverse animation can only run after a tap has set
     * these, which holds because the enlarged view is visible only after a tap.
     */
    private PhotoView clickedPhoto;
    private ImageState clickedImageInfo;
    /**
     * Indexed by adapter position, so the tapped position selects the same drawable for the
     * enlarged view.
     */
    private int[] pictureIds = new int[]{
            R.drawable.wear_4,
            R.drawable.wear_5,
            R.drawable.wear_6,
    };


    private void bindViews(){

        backButton = (ImageButton)$(R.id.img_btn_back);
        titleView = (TextView)$(R.id.tv_title);
        statementLayout = (LinearLayout)$(R.id.statement_pic);

        titleView.setText("助行仪图片");
        photoList = (RecyclerView)$(R.id.show_pic);
        enlargedPhoto = (PhotoView)$(R.id.my_amplificae_photo);
        // Zoom is enabled and rotation disabled before any image is shown.
        enlargedPhoto.enable();
        enlargedPhoto.disableRotate();

        PictureAdapter pictureAdapter = new PictureAdapter(pictureIds);
        photoList.setAdapter(pictureAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        photoList.setLayoutManager(gridLayoutManager);

        pictureAdapter.setOnItemClickListener(new PictureAdapter.PictureClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The order matters: the thumbnail's info is read from the tapped item view before
                // animaFrom, so the enlarged photo starts at that thumbnail's position.
                enlargedPhoto.setImageResource(pictureIds[position]);
                photoList.setVisibility(View.GONE);
                statementLayout.setVisibility(View.GONE);
                enlargedPhoto.setVisibility(View.VISIBLE);
                clickedPhoto = (PhotoView) view.findViewById(R.id.photo_item_iv);
                clickedImageInfo = clickedPhoto.getInfo();
                enlargedPhoto.animaFrom(clickedImageInfo);
            }
        });

        enlargedPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enlargedPhoto.animaTo(clickedImageInfo, new Runnable() {
                    @Override
                    public void run() {
                        enlargedPhoto.setVisibility(View.GONE);
                        photoList.setVisibility(View.VISIBLE);
                        statementLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // Like the system back key, this first closes an enlarged photo and only finishes the
        // activity when the grid is showing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (enlargedPhoto.getVisibility() == View.VISIBLE){
                    enlargedPhoto.animaTo(clickedImageInfo, new Runnable() {
                        @Override
                        public void run() {
                            enlargedPhoto.setVisibility(View.GONE);
                            photoList.setVisibility(View.VISIBLE);
                            statementLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }else{
                    finish();
                }


        }
        });

    }

    @Override
    public void onBackPressed() {
        // The restore Runnable runs after the reverse animation, so the grid reappears only once
        // the photo has returned to its thumbnail.
        if (enlargedPhoto.getVisibility() == View.VISIBLE){
            enlargedPhoto.animaTo(clickedImageInfo, new Runnable() {
                @Override
                public void run() {
                    enlargedPhoto.setVisibility(View.GONE);
                    photoList.setVisibility(View.VISIBLE);
                    statementLayout.setVisibility(View.VISIBLE);
                }
            });
        }else{
            super.onBackPressed();
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictures_show);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        bindViews();
    }
}

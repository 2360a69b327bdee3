/*
 * Shows a toolbar with an up arrow and a pick button. The button asks the system for any image
 * through ACTION_GET_CONTENT. The result callback then puts the returned URI into the image view.
 * Only the view holds the picked image.
 */
package com.evneno.singh.ringtone.songs.freenew.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.evneno.singh.ringtone.songs.freenew.R

/**
 * The editor's first step: the user picks an image from the device and it is shown.
 */
class SelectImageActivity : AppCompatActivity() {
    private lateinit var image: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_image)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.title = getString(R.string.app_name)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        image = findViewById(R.id.image)

        findViewById<View>(R.id.pick).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result for this request code that the user accepted and that carries a URI is
        // shown, so a cancel leaves the current image as it was.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data?.data != null) {
            image.setImageURI(data.data)
        }
    }

    /**
     * The toolbar's up arrow acts like the back key, so it returns to whichever screen started
     * this one.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        /**
         * This request code ties the picker's result back to the pick button.
         */
        private const val PICK_IMAGE = 10
    }
}

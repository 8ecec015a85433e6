/*
 * Shows a static about screen with a toolbar back arrow and three tappable views that each hand
 * off to another app through an Intent: an email composer with a prefilled address, subject and
 * body, the dialer, and a store listing page. onCreate must inflate the layout before setUpToolbar
 * and initListeners run, because both look up their views by id.
 */
package fennozo.fifaworldcup2018.Activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.TextView

import fennozo.fifaworldcup2018.R

class AboutUs : AppCompatActivity() {

    /**
     * Up navigation is routed to onBackPressed, so the toolbar arrow behaves the same as the
     * system back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        setUpToolbar()
        initListeners()
    }

    private fun initListeners() {
        findViewById<TextView>(R.id.txtemail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                var i = Intent(Intent.ACTION_SEND)
                i.setType("text/plain")
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                i.putExtra(Intent.EXTRA_SUBJECT, "subject")
                i.putExtra(Intent.EXTRA_TEXT, "ENews")
                // The chooser lets the user pick which mail app handles the ACTION_SEND intent
                // instead of relying on a default app.
                startActivity(Intent.createChooser(i, "Send your email in:"))
            }
        })
        findViewById<TextView>(R.id.txtcontactno).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // ACTION_VIEW with a tel URI opens the dialer with the number filled in without
                // placing the call, so no call permission is needed.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("tel: 5550100000")))
            }

        })
        findViewById<Button>(R.id.btnotheraps).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val uri: Uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Developer&hl=en")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        })

    }

    private fun setUpToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_red2_24dp)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<Toolbar>(R.id.toolbar).subtitle = ""
    }
}

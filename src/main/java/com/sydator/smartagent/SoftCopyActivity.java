/*
 * Loads the list of documents for one policy from a SOAP web service, shows their names in a list,
 * and on a tap downloads the chosen file into the public Downloads folder and offers it to a PDF
 * viewer. onCreate reads the policy id and starts GetSoftCopyTask, whose background step calls
 * parseListData to fill the softCopyNames and urls lists; its onPostExecute then binds those lists
 * to SoftCopyAdapter. A row click starts DownloadFileFromURL with that row's url and name. The
 * download result reaches onPostExecute through the field f, where null means failure.
 */
package com.sydator.smartagent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoftCopyActivity extends Activity {

	ListView lvSoftCopy;
	private String policy_id;
	String TAG = "SoftCopies";	
	/**
	 * urls and softCopyNames are index-aligned, because parseListData appends one entry to each
	 * per row (an empty string when a field is missing). Position i in one list therefore belongs
	 * to position i in the other.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	ArrayList<String> softCopyNames = new ArrayList<String>();
	TextView tvEmptySoftCopy;
	SoftCopyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_soft_copies);

		policy_id = getIntent().getStringExtra("policy_id");
		// A missing extra becomes an empty string, so the recid request property is never null.
		if(policy_id==null)
			policy_id = "";
		lvSoftCopy = (ListView)findViewById(R.id.lv_soft_copies);
		tvEmptySoftCopy = (TextView)findViewById(R.id.tv_empty_soft_copy);
		// Started only after both views are found, because onPostExecute writes to lvSoftCopy and
		// tvEmptySoftCopy.
		new GetSoftCopyTask().execute();	

	}


	/**
	 * Runs on the background thread. It sends the company id from default shared preferences and
	 * policy_id as recid, then walks response property 1, its first child, and each row under that
	 * child. Any exception, including a failed cast when the reply has another shape, is printed,
	 * and the lists keep whatever rows were added before it.
	 */
	private void parseListData() {

		String methodName = "getSoftcopy";
        String namespace = "http://smartagent.example/wserv/smartagent";
        String url = "https://www.smartagent.example/wserv/smartagent.asmx";
        String SOAP_ACTION = namespace+"/"+methodName;
        String companyId = PreferenceManager.getDefaultSharedPreferences(SoftCopyActivity.this).getString("company_id", "");
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("pCompanyID", companyId);
        request.addProperty("thePassW", "YOUR_SERVICE_PASSWORD");
        request.addProperty("recid", policy_id);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The dotNet flag makes ksoap2 encode the request the way an ASP.NET .asmx service
        // expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(url);      
        envelope.setOutputSoapObject(request);

        try{
        	androidHttpTransport.call(SOAP_ACTION, envelope);
     	    SoapObject response = (SoapObject)envelope.getResponse();
            String resp = "Response ====>> "+ response.toString();
            Log.d(TAG, "Response:"+resp);
            
            // The second property of the response is treated as the row container; when it has no
            // children, both lists stay empty.
            SoapObject root = (SoapObject)response.getProperty(1);
            Log.d(TAG, "Count: "+root.getPropertyCount());
            if(root.getPropertyCount()>0){
            	//parse fully
            	SoapObject rows = (SoapObject)root.getProperty(0);
            	Log.d(TAG, "Count2222222 : "+rows.getPropertyCount());
            	for(int i=0; i<rows.getPropertyCount();i++){
		      		 	SoapObject row = (SoapObject)rows.getProperty(i);
		      		 	if(row.hasProperty("Name"))
		      		 		softCopyNames.add(String.valueOf(row.getProperty("Name")).replace(" ", "%20"));
		      		 	else
		      		 		softCopyNames.add("");
		      		 	
		      		 	if(row.hasProperty("AbsoluteFilePath"))
		      		 		urls.add(String.valueOf(row.getProperty("AbsoluteFilePath")).replace(" ", "%20"));
		      		 	else
		      		 		urls.add("");
            	}
            }
        }
        catch (Exception e) {
     	    e.printStackTrace();
     	}
		
	}
	
	
	class GetSoftCopyTask extends AsyncTask<Void, Integer, Void>{

		ProgressDialog dialog;
		public GetSoftCopyTask(){
			// The dialog is built with the activity as its context, so it is created in the
			// constructor on the UI thread before execute.
			dialog = new ProgressDialog(SoftCopyActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading...");
			dialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			parseListData();
			return null;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(dialog.isShowing())
				dialog.dismiss();
			adapter = new SoftCopyAdapter(SoftCopyActivity.this, softCopyNames, urls);
			lvSoftCopy.setAdapter(adapter);
			// The empty label also shows when the request failed, since a failed request leaves no
			// names.
			if(softCopyNames.size()==0){
				tvEmptySoftCopy.setVisibility(View.VISIBLE);
			}
			else{
				tvEmptySoftCopy.setVisibility(View.INVISIBLE);
			}
		}
	}

	public class SoftCopyAdapter extends ArrayAdapter<String>{
		Context context;
		ArrayList<String> soft_copy_name;
		ArrayList<String> soft_copy_url;

		private  LayoutInflater mInflater;
		public SoftCopyAdapter(Context context,ArrayList<String> soft_copy_name, ArrayList<String> soft_copy_url) {
			super(context, R.layout.row_soft_copy, soft_copy_name);
			this.context = context;
			this.soft_copy_name = soft_copy_name;
			this.soft_copy_url = soft_copy_url;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int pos = position;
			View rowView=convertView;
			// A recycled row is reused. Its text and click listener are replaced on every call, so
			// a reused row always downloads its current position.
			if(convertView==null){
				rowView = mInflater.inflate(R.layout.row_soft_copy, null);
			}	
			TextView tvSoftCopy = (TextView)rowView.findViewById(R.id.tv_soft_copy);
			tvSoftCopy.setText(soft_copy_name.get(position));
		
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Inside onclick listener=====>>>>>>>>>>>>>>>>");
					// The url goes first and the name second, matching f_url[0] and f_url[1] in
					// doInBackground.
					new DownloadFileFromURL().execute(soft_copy_url.get(pos), soft_copy_name.get(pos));
				}
			});
			return rowView;
		}
	}

	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		ProgressDialog dialog;
		File f;
		public DownloadFileFromURL(){
			dialog = new ProgressDialog(SoftCopyActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading. Please wait");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				String extStorageDirectory = downloadDir.getPath(); 
				// The name is joined to the Downloads path. isInsideFolder then rejects a name
				// such as "../x" that resolves outside that folder.
				String filePath = extStorageDirectory+"/"+f_url[1];
				File targetFile = new File(filePath);
				if(!isInsideFolder(downloadDir, targetFile))
					throw new IOException("Invalid file name: "+f_url[1]);
				f = targetFile;
				// If a file with this name already exists, no download happens and the existing
				// file is opened as it is.
				if(!f.exists()){
					URL url = new URL(f_url[0]);
					URLConnection connection = url.openConnection();
					connection.connect();
					int lengthOfFile = connection.getContentLength();

					InputStream input = new BufferedInputStream(url.openStream(), 8192);
					// Written under a temporary name and renamed once complete, so an interrupted
					// download leaves no partial file under the final name.
					File part = new File(filePath + ".part");
					OutputStream output = new FileOutputStream(part);
					byte data[] = new byte[1024];
					long total = 0;
					while ((count = input.read(data)) != -1) {
						total += count;
						// The percentage is the bytes read so far against the reported length. For
						// example, 512000 of 1024000 bytes gives "50".
						publishProgress(""+(int)((total*100)/lengthOfFile));
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
					if(!part.renameTo(f))
						throw new IOException("Cannot save "+f);
				}
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				// A failed download offers nothing to a viewer.
				f = null;
			}

			return null;
		}

		/**
		 * Compares canonical paths, so ".." and symbolic links are resolved first. A separator is
		 * appended to the base so that a sibling folder sharing the prefix does not match:
		 * "/x/Download2/a" does not start with "/x/Download/".
		 */
		private boolean isInsideFolder(File folder, File file) throws IOException {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		}

		@Override
		protected void onPostExecute(String file_url) {
			if(dialog.isShowing())
				dialog.dismiss();
			// f is null only after an exception. Otherwise it is a freshly downloaded file or one
			// that already existed.
			if(f == null) {
				Toast.makeText(SoftCopyActivity.this, "Unable to download this file.", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent target = new Intent(Intent.ACTION_VIEW);
			// The file is always typed as application/pdf, whatever its extension.
			target.setDataAndType(Uri.fromFile(f),"application/pdf");
			target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// The chooser lets the user pick a viewer. If no app can handle the intent, the user
			// gets a toast.
			Intent intent = Intent.createChooser(target, "Open File");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(SoftCopyActivity.this, "No application Installed to open this file.", Toast.LENGTH_SHORT).show();
			}
		}
	}


}

/*
 * Supplies the rows of a member list: each row shows name, organization, designation and profile
 * image, with an alphabetical section header where the first letter changes. Depending on the
 * action type given to the constructor, a row also shows a connect button, an accept button, or
 * neither. originalList holds the full list and filteredList holds what the rows show; MyFilter
 * replaces filteredList by name substring, and getCount, getItem and getView read only
 * filteredList. A button click leads to sendRequest or acceptRequest, which start a web request
 * whose callback marks that member in originalList as requested and refreshes the rows. The
 * section letters are built once, in the constructor.
 */
package com.tortetor.flo.menu.connect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetor.cache.ImageLoader;
import com.tortetor.flo.R;
import com.tortetor.flo.alertDialog;
import com.tortetor.flo.utils.Utility;
import com.tortetor.flo.web.RequestMethod;
import com.tortetor.flo.web.RestClientRequest;
import com.tortetor.flo.web.WebResource;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAdapter extends BaseAdapter implements SectionIndexer,Filterable {
	private  Context context;
	private  ImageLoader imgLoader;
	/**
	 * Maps each uppercase first letter to a position in the constructor's list; a later member
	 * with the same letter overwrites the earlier entry.
	 */
	HashMap<String, Integer> alphaIndexer;
	/**
	 * Sorted distinct first letters, returned by getSections as the section labels.
	 */
	String[] sections;
	/**
	 * Both fields start as the same list passed in; filtering only swaps filteredList for a new
	 * list, so originalList keeps the positions the web callback relies on.
	 */
	private List<Member> filteredList;
	private List<Member> originalList;
	public static int DEFAULT_ACTION=0;
	public static int SEND_REQUEST_ACTION=1;
	public static int ACCEPT_REQUEST_ACTION=2;
	/**
	 * One of the three action constants, fixed at construction; it decides which button getView
	 * shows.
	 */
	private int action;
	private MyFilter filter;
	private RestClientRequest mAuthTask;

	/**
	 * One dialog shared by both request kinds: it is shown before each request and dismissed in
	 * the callback.
	 */
	private ProgressDialog pDialog;

	public  MyAdapter(Context _context,List<Member> arr,int actionType) {

		this.filteredList=arr;
		this.originalList=arr;
		context=_context;
		imgLoader=new ImageLoader(context);
		action=actionType;
		alphaIndexer = new HashMap<String, Integer>();
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(_context.getString(R.string.sending_request_));
		pDialog.setCanceledOnTouchOutside(false);
		
		// Example: names Ann, Amy and Bob give A->1 and B->2, because Amy overwrites Ann's entry.
		int size = arr.size();  
		for (int x = 0; x < size; x++)  
		{  
			Member s = arr.get(x);  
			// get the first letter of the member's name  
			String ch = s.getName().substring(0, 1);  
			// convert to uppercase otherwise lowercase a -z will be sorted   
			//separately  
			ch = ch.toUpperCase(); 
			// put hash entry, with the letter as the "key" and position as the "value"  
			alphaIndexer.put(ch, x);  
		}  
		// HashMap keys have no order, so they are copied into a list and sorted to give the
		// sections in alphabetical order.
		Set<String> sectionLetters = alphaIndexer.keySet();  
		// create a list from the set to sort  
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);  
		Collections.sort(sectionList); 
		sections = new String[sectionList.size()];  
		sectionList.toArray(sections); 

	}

	
	public int getCount() {

		return filteredList.size();
	}


	public Object getItem(int position) {
		return filteredList.get(position);
	}


	public long getItemId(int position) {
		return 0;
	}


	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated and not each time it is recycled.
	 */
	protected class ViewHolder
	{
		protected  TextView sectionHeaderTV;
		protected  TextView tvName,tvCompany,tvDesignation;
		protected  ImageButton btnConnect,btnAcceptRequest;
		protected  TextView tvBirthday;
		protected  ImageView imgProfile;

	}


	public View getView(final int position, View v, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A null v means no recycled row is available, so a new row is inflated and its holder is
		// stored as the tag.
		if (v == null) 
		{
			LayoutInflater vi=((Activity) context).getLayoutInflater();
			v = vi.inflate(R.layout.custom_memberlist_row, null);
			viewHolder=new ViewHolder();
			viewHolder.sectionHeaderTV=(TextView)v.findViewById(R.id.tvSection);
			viewHolder.tvName=(TextView)v.findViewById(R.id.tvName);
			viewHolder.tvCompany=(TextView)v.findViewById(R.id.tvCmp);
			viewHolder.tvDesignation=(TextView)v.findViewById(R.id.tvDesignation);
			viewHolder.tvBirthday=(TextView)v.findViewById(R.id.txtBirthday);
			viewHolder.btnConnect=(ImageButton)v.findViewById(R.id.btnConnect);
			viewHolder.btnAcceptRequest=(ImageButton)v.findViewById(R.id.btnAcceptRequest);
			viewHolder.imgProfile=(ImageView)v.findViewById(R.id.imgConnect);
			v.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder)v.getTag();
		}
		Member member=filteredList.get(position);
		char firstChar = member.getName()
				.toUpperCase().charAt(0);
		// show a section header only where the first letter changes
		if (position == 0) {
			viewHolder.sectionHeaderTV.setText(member.getName().substring(0, 1).toUpperCase());
			viewHolder.sectionHeaderTV.setVisibility(View.VISIBLE);
		} else {
			// Comparing with the previous shown row puts a header on the first row of each letter
			// group; for Ann, Amy and Bob, headers show at positions 0 and 2. This depends on the
			// list being sorted by name.
			String preLabel = filteredList.get(position - 1).getName();
			char preFirstChar = preLabel.toUpperCase().charAt(0);
			if (firstChar != preFirstChar) {
				viewHolder.sectionHeaderTV.setText(member.getName().substring(0, 1).toUpperCase());
				viewHolder.sectionHeaderTV.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sectionHeaderTV.setVisibility(View.GONE);
			}
		}
		// Fields that Utility.stringIsNull flags hide their view. The else branch makes the view
		// visible again, because a recycled row may have hidden it.
		if(Utility.stringIsNull(member.getName())){
			viewHolder.tvName.setVisibility(View.GONE);
		}else{
			viewHolder.tvName.setVisibility(View.VISIBLE);
			viewHolder.tvName.setText(member.getName());
		}

		if(Utility.stringIsNull(member.getOrganization())){
			viewHolder.tvCompany.setVisibility(View.GONE);
		}else{
			viewHolder.tvCompany.setVisibility(View.VISIBLE);
			viewHolder.tvCompany.setText(member.getOrganization());
		}

		if(Utility.stringIsNull(member.getDesignation())){
			viewHolder.tvDesignation.setVisibility(View.GONE);
		}else{
			viewHolder.tvDesignation.setVisibility(View.VISIBLE);
			viewHolder.tvDesignation.setText(member.getDesignation());
		}

		// The image URL is built from the member id: id 42 gives the profile path followed by
		// 42.jpg. The person drawable is the placeholder.
		imgLoader.DisplayImage(WebResource.user_profile_image_path+member.getId()+".jpg", viewHolder.imgProfile,R.drawable.img_person_70px);	

		if(action==SEND_REQUEST_ACTION){
			viewHolder.btnConnect.setVisibility(View.VISIBLE);
			// isContact 0 shows the plus icon and wires up the click. 1 and 2 only change the
			// icon, so the click a recycled row had is dropped first.
			viewHolder.btnConnect.setOnClickListener(null);
			if(member.getIsContact()==0){
				viewHolder.btnConnect.setImageResource(R.drawable.plus);
				// The position is carried in the tag and read back on click, so the listener acts
				// on this row's position in filteredList.
				viewHolder.btnConnect.setTag(position);
				viewHolder.btnConnect.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Log.v("db2bi", "pos===="+Integer.parseInt(v.getTag().toString()));
						sendRequest(Integer.parseInt(v.getTag().toString()));
					}
				});
			}else if(member.getIsContact()==1){
				viewHolder.btnConnect.setImageResource(R.drawable.accept);
			}else if(member.getIsContact()==2){
				viewHolder.btnConnect.setImageResource(R.drawable.accepted);
			}
		}else if(action==ACCEPT_REQUEST_ACTION){
			viewHolder.btnAcceptRequest.setVisibility(View.VISIBLE);
			// Same tag scheme as the connect button.
			viewHolder.btnAcceptRequest.setTag(position);
			viewHolder.btnAcceptRequest.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.v("db2bi", "pos===="+Integer.parseInt(v.getTag().toString()));
					acceptRequest(Integer.parseInt(v.getTag().toString()));
				}
			});
		}else{
			// In the default mode both buttons are hidden but still take their space.
			viewHolder.btnConnect.setVisibility(View.INVISIBLE);
			viewHolder.btnAcceptRequest.setVisibility(View.INVISIBLE);
		}

		// A sent request, which the web callback sets, shows the txtBirthday view and hides the
		// connect button, overriding what the action branch chose.
		if(member.getRequestSent()==0){
			viewHolder.tvBirthday.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.tvBirthday.setVisibility(View.VISIBLE);
			viewHolder.btnConnect.setVisibility(View.INVISIBLE);
		}
		return v;
	}


	/**
	 * Returns the stored position for the section's letter, which is the last member with that
	 * letter in the constructor's list. A section index outside the array throws
	 * ArrayIndexOutOfBoundsException, a subclass of the caught exception, so it falls back to
	 * position 0.
	 */
	public int getPositionForSection(int section) {  
		try {  
			// Get the letter for this section_index  
			String letter = sections[section];  
			return alphaIndexer.get(letter);  
		} catch (IndexOutOfBoundsException e) {  
			e.printStackTrace();  
		}  
		return 0;  
	}  


	public int getSectionForPosition(int position) {  
		return 1;  
	}  


	public Object[] getSections() {  
		return sections;  
	}  

	
	/**
	 * Creates the filter on first use and returns the same instance after that.
	 */
	public Filter getFilter() {  
		if(filter==null)  
			filter=new MyFilter();  
		return filter;  
	}  


	class MyFilter extends Filter{  
		/**
		 * Runs on a worker thread. The constraint is lowercased and matched as a substring of each
		 * lowercased name, so "an" keeps both Dan and Anna. An empty constraint returns
		 * originalList itself.
		 */
		protected FilterResults performFiltering(CharSequence constraint) {  

			CharSequence seq = constraint.toString().toLowerCase();  
			FilterResults result=new FilterResults();  
			if(seq != null && seq.toString().length() > 0){  
				ArrayList<Member> filteredItems=new ArrayList<Member>();  
				int l=originalList.size();  
				for(int i=0;i<l;i++){  
					Member mem=originalList.get(i);  
					if(mem.getName().toLowerCase().contains(seq)){  
						filteredItems.add(mem); 
					}  
				}  
				result.count=filteredItems.size();  
				result.values=filteredItems;
			}else{  
				synchronized(this){  
					result.values=originalList;
					result.count=originalList.size();  
				}  
			}  
			return result;  
		}  

		@SuppressWarnings("unchecked")  
		protected void publishResults(CharSequence constraint,  
				FilterResults results) {  
			// Runs on the UI thread; from here on, getView positions index into the new list.
			filteredList=(ArrayList<Member>) results.values;
			notifyDataSetChanged();  
		}  


	}

	/**
	 * The member's index in originalList is passed as webServiceId, so the response marks that
	 * member whatever the filter shows by then.
	 */
	private void acceptRequest(int pos){
		// Without a network the dialog is not shown and only a toast appears.
		if(Utility.isNetworkAvailable(context)){
			pDialog.show();
			final Member member=filteredList.get(pos);
			mAuthTask = new RestClientRequest(restClient,originalList.indexOf(member),false);
			mAuthTask.AddParam("userId",String.valueOf(member.getId()));
			mAuthTask.AddParam("isAccepted","true");
			mAuthTask.setRequestMethod(RequestMethod.GET);
			mAuthTask.execute(WebResource.urls+"/"+WebResource.acceptRequest);
		}else{
			Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Asks for confirmation first; the request runs only in the listener passed with the "Yes"
	 * label. The sender id comes from the stored "usertblid" preference, and the receiver is the
	 * member at pos in filteredList.
	 */
	private void sendRequest(final int pos){
		alertDialog.showDialog(context, context.getString(R.string.send_add_request_),"Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if(Utility.isNetworkAvailable(context)){
					pDialog.show();
					final Member member=filteredList.get(pos);
					mAuthTask = new RestClientRequest(restClient,originalList.indexOf(member),false);
					mAuthTask.AddParam("userId", String.valueOf(Utility.getPrefrencesIntData(context, "usertblid")));
					mAuthTask.AddParam("reciverId", String.valueOf(member.getId()));
					mAuthTask.setRequestMethod(RequestMethod.GET);
					mAuthTask.execute(WebResource.urls+"/"+WebResource.sendRequest);
				}else{
					Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_LONG).show();
				}

			}
		}, "No");
	}

	// webServiceId carries the index in originalList of the member the request was made for
	RestClientRequest.OnAsyncRequestComplete restClient=new RestClientRequest.OnAsyncRequestComplete() {

		public void asyncResponse(String response, int responseCode,int webServiceId) {
			// The dialog is dismissed on every response before the status is checked, so a failed
			// request also clears it.
			pDialog.dismiss();
			// Responses other than HTTP 200 are dropped without any message.
			if(responseCode==HttpURLConnection.HTTP_OK){
				Log.v("db2bi", " request response ==="+response);
				try {
					JSONObject object = new JSONObject(response);
					
					// A Result of 1 counts as success for both request kinds, but only the send
					// mode shows a toast. Setting requestSent makes getView hide the connect
					// button on the next refresh.
					if(object.getInt("Result")==1){
						if(action==MyAdapter.SEND_REQUEST_ACTION)
						Toast.makeText(context, R.string.request_sent_successfully_, Toast.LENGTH_LONG).show();
						
						// The index is read against originalList, which filtering never changes.
						originalList.get(webServiceId).setRequestSent(1);
						notifyDataSetChanged();
					}else{
						if(action==MyAdapter.SEND_REQUEST_ACTION)
						Toast.makeText(context, R.string.failled_to_send_request_, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// An unparseable response is only logged, and the member is left unchanged.
					e.printStackTrace();
				}
			}
		}
	};

}

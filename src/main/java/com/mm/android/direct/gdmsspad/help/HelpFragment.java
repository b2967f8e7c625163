/*
 * Lists help topics read from the raw XML resource help_listitems and shows the selected topic's
 * HTML page in the R.id.right_fragment pane through HelpWebViewFragment. loadHelpItems parses the
 * XML with android.sax listeners into HelpItem objects. It keeps only items whose id appears in
 * UIUtility.getHelpItemIds or is one of a few fixed ids. selectedIndex is a position in that
 * filtered list and is shared by two parts: the adapter draws that row disabled, and showFragment
 * opens that row's page. onCreateChildView loads the data, wires the list, then opens the page for
 * the "helpId" argument.
 */
package com.mm.android.direct.gdmsspad.help;

import android.os.Bundle;
import android.os.Message;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;

public class HelpFragment extends BaseFragment {
    private ItemAdapter adapter;
    private ArrayList<HelpItem> helpItems;
    /**
     * This is a position in helpItems, not a HelpItem id. It starts from the "helpId" argument.
     */
    private int selectedIndex = 0;

    private class ItemAdapter extends BaseAdapter {

        class ViewHolder {
            TextView idText;
            TextView descText;
            ImageView iconView;
            ImageView arrowView;
            View itemLayout;
        }

        public ItemAdapter() {
        }

        public HelpItem getHelpItem(int position) {
            return helpItems.get(position);
        }

        @Override
        public int getCount() {
            return helpItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getHelpItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a ViewHolder stored as the view's tag. A recycled view keeps
         * the previous row's state, so every call sets the texts, hides the icon and arrow, and
         * sets the enabled state explicitly.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.device_item,
                                null);
                holder.idText = (TextView) convertView.findViewById(R.id.device_item_id);
                holder.descText = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.iconView = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.device_arrow);
                holder.itemLayout = convertView.findViewById(R.id.device_item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String id = helpItems.get(position).id;
            int focusItem = helpItems.get(position).titleResId;
            String desc = getString(focusItem);

            holder.idText.setText(id);
            holder.descText.setText(desc);

            holder.iconView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);
            // The selected row is the only one drawn disabled, which sets it apart from the others
            // in the list.
            if(position != selectedIndex) {
                holder.itemLayout.setEnabled(true);
                holder.descText.setEnabled(true);
            } else {
                holder.itemLayout.setEnabled(false);
                holder.descText.setEnabled(false);
            }

            return convertView;
        }
    }

    private void initData() {
    	// helpId defaults to 0 and is used directly as a list position. It must be below the
    	// filtered item count, or showFragment throws IndexOutOfBoundsException.
    	selectedIndex = getArguments().getInt("helpId",0);
    	helpItems = loadHelpItems();
        adapter = new ItemAdapter();
    }
    
    /**
     * Builds the page arguments from the current selectedIndex and replaces the right pane. It
     * then notifies the adapter so the newly selected row is redrawn disabled and the old one
     * enabled.
     */
    private void showFragment(Fragment fragment, boolean canReturn) {
        Bundle parameter = new Bundle();
        parameter.putInt("helpTitle", helpItems.get(selectedIndex).titleResId);
        parameter.putString("helpUrl", helpItems.get(selectedIndex).htmlFile);
        fragment.setArguments(parameter);
        FragmentManager manager =  getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        transaction.commitAllowingStateLoss();
        adapter.notifyDataSetChanged();
    }

    private void initListView(View rootView) {
    	placeholder();
        ListView listView = (ListView)rootView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Integer.valueOf(adapter.getHelpItem(position).id).intValue();
				// Tapping the row that is already shown does nothing. Otherwise selectedIndex is
				// updated before showFragment reads it.
				if(selectedIndex != position) {
					selectedIndex = position;
					HelpWebViewFragment webViewFragment = new HelpWebViewFragment();
					showFragment(webViewFragment, false);
				}
			}
        });
    }

    private void placeholder() {
    }

    private ArrayList<HelpItem> loadHelpItems() {
        final ArrayList<HelpItem> items = new ArrayList<HelpItem>();
        // One HelpItem is reused for every item element. The text listeners fill its fields, and
        // the end listener stores what item.copy() returns, because the shared instance is
        // overwritten by the next element. A field missing from an element keeps the previous
        // element's value.
        final HelpItem item = new HelpItem();
        final String[] ids = UIUtility.getHelpItemIds(getActivity());
        RootElement root = new RootElement("items");
        Element child = root.getChild("item");
        child.setEndElementListener(new EndElementListener() {
            public void end() {
            	// With ids null, every item is kept. Otherwise ids "-1", "-2", "9" and "10" are
            	// always kept, and any other id is kept only if it appears in ids. For example,
            	// with ids {"1","3"} an item with id "2" is dropped.
            	boolean validItem = false;
            	if (ids != null) {
	            	if(!item.id.equals("-1") && !item.id.equals("-2") && !item.id.equals("9") && !item.id.equals("10")) {
		                for(int i = 0; i < ids.length; i++) {
		                    if(ids[i].equals(item.id)) {
		                    	validItem = true;
		                        break;
		                    }
		                }  
	                } else {
                    	validItem = true;
	                }
	            	
	            	if(!validItem) {
	            		return;
	            	}
            	}
                items.add(item.copy());
            }
        });
        Element devNameChild = child.getChild("title");
        devNameChild.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String helpTitle) {
				// With defType null, getIdentifier needs the title text to be a full resource name
				// such as "string/name". It returns 0 when no resource matches.
				int identifier = getResources().getIdentifier(helpTitle, null, getActivity().getPackageName());
				item.titleResId = identifier;
			}
        });
        Element ipChild = child.getChild("id");
        ipChild.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String identifier) {
				item.id = identifier;
			}
        });
        Element macChild = child.getChild("htmlFile");
        macChild.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String htmlFile) {
				item.htmlFile = htmlFile;
			}
		});
        // Any read or parse failure is rethrown unchecked, so a malformed help_listitems resource
        // makes view creation fail.
        try {
			Xml.parse(getResources().openRawResource(R.raw.help_listitems),
			        Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
        return items;
    }

	@Override
	public void handleMessege(Message msg) {
		
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help_fragment_layout, container, false);
        initData();
        initListView(rootView);
        // Opens the page for the initial selection. The list's click listener handles later
        // changes.
        showFragment(new HelpWebViewFragment(), false);
        return rootView;
    }
}

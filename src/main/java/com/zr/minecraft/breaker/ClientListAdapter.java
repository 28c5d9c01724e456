package com.zr.minecraft.breaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zr.minecraft.breaker.server.ClientPlayer;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This ListAdapter class feeds the list of client players which wants to take part of the next
 * multiplayer game. The list of player can have at max 3 checked items.
 */

public class ClientListAdapter extends BaseAdapter
{
	
	//==============================================================================
	//	Private fields
	//==============================================================================
	
    private ArrayList<ClientPlayer> _players;
    private Context _context;
	/**
	 * This lock guards _players and their selected flags. Because it is reentrant, addNewPlayer
	 * and the checkbox listener can call getSelectedPlayerscount while already holding it.
	 */
	private ReentrantLock _listLocker;
	
	//==============================================================================
	//	Constructor
	//==============================================================================
	
	public ClientListAdapter(Context context)
	{
	    _players = new ArrayList<ClientPlayer>();
	    _context = context;
		_listLocker = new ReentrantLock();
	}
	
	//==============================================================================
	//	Public methods and overrides 
	//==============================================================================
	
    @Override
    public int getCount()
    {
        return _players.size();
    }

    @Override
    public Object getItem(int position)
    {
		_listLocker.lock();
		Object object = _players.get(position);
		_listLocker.unlock();
		
        return object;
    }

    @Override
    public long getItemId(int position)
    {
        // The item id is the player's connection id.
        return ((ClientPlayer)getItem(position)).getConnectionId();		
    }

	/**
	 * ****************************************************************************************************
	 * This method prepares the adapter to show.
	 ******************************************************************************************************
	 */
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View listItem = convertView;
        CheckBox clientSelected;
        TextView playerName;
        ClientPlayer player;
		
        if (listItem == null)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(_context);
            listItem = layoutInflater.inflate(R.layout.client_list_item, parent, false);
        }

        player = (ClientPlayer)getItem(position);
        clientSelected = (CheckBox)listItem.findViewById(R.id.chkSelected);
        // The tag is cleared before setChecked, so a listener still attached to a recycled view
        // sees null and leaves the previous player's flag alone. The tag is set to the current
        // player afterwards.
        clientSelected.setTag(null);
        clientSelected.setChecked(player.isSelected());
        clientSelected.setTag(player);
        // A new listener is attached on every bind and replaces the one from the view's previous
        // use.
        clientSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
				_listLocker.lock();
				
                if(buttonView.getTag() == null)
                {
                    _listLocker.unlock();
                    return;
                }

                ClientPlayer target = (ClientPlayer)buttonView.getTag();

                if(isChecked)
                {
					//	At most 3 players can be selected.
					
                    if(getSelectedPlayerscount() >= 3)
                    {
                        // Unchecking here re-enters this listener with isChecked false, which
                        // clears the target's flag. The reentrant lock allows that nested call.
                        buttonView.setChecked(false);
                        Toast.makeText(_context, _context.getString(R.string.max_players_selected), 
                                       Toast.LENGTH_LONG).show();
                    }
                    else
                        target.setIsSelected(isChecked);
                }
                else
                    target.setIsSelected(isChecked);

				_listLocker.unlock();
            }
        });

        playerName = (TextView) listItem.findViewById(R.id.tvName);
        playerName.setText(player.getPlayerName());

        return listItem;
    }
    
    /**
	 * ****************************************************************************************************
	 * Returns the number of players actually checked in this list.
	 * 
	 * @return number of selected players.
	 * ****************************************************************************************************
     */
    
    public int getSelectedPlayerscount()
    {
		_listLocker.lock();
		int selectedPlayers = 0;
        for (ClientPlayer currentPlayer:_players)
        {
            if(currentPlayer.isSelected())
                selectedPlayers += 1;
        }
		_listLocker.unlock();
		
        return selectedPlayers;
    }
    
    /**
	 * ****************************************************************************************************
	 * Add the player to the list, if the max players are already selected, the player info won't 
	 * be saved as selected.
	 * 
	 * @param player the new ClientPlayer object to add to this list.
	 * ****************************************************************************************************
     */
    
    public void addNewPlayer(ClientPlayer player)
    {
		// The count is taken before the add, so a newcomer stays selected only if fewer than 3
		// players are already selected.
		_listLocker.lock();
		
		//	If 3 players are already selected, this one is unchecked.
		
        if(getSelectedPlayerscount() >= 3)
        {
            player.setIsSelected(false);
        }
        
        _players.add(player);
		_listLocker.unlock();
    }
    
    /**
	 * ****************************************************************************************************
	 * Removes the player from this list.
	 * 
	 * @param player the player to remove from this list.
	 * ****************************************************************************************************
     */
    
    public void removePlayer(ClientPlayer player)
    {
		_listLocker.lock();
		
		//	Looks for the index of the player and removes it.
		
        for (int i = 0; i < _players.size(); i++)
        {
            // Players are matched by connection id, not by object identity. Only the first match
            // is removed, and no match leaves the list unchanged.
            if(_players.get(i).getConnectionId() == player.getConnectionId())
            {
                _players.remove(i);
                break;
            }
        }
        
		_listLocker.unlock();
    }
}

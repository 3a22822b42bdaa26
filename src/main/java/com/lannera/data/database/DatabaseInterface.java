/*
 * Static front end that sends user, exercise piece, machine and scale operations either to a local
 * DBManager or to HttpRequest, chosen by the mode stored in initDB. Every local branch builds a
 * fresh DBManager, makes one or two calls and closes it before returning. initDB has to run first:
 * until then db_mode is 0, which matches neither constant, so methods that have a remote branch
 * call HttpRequest and local-only methods return their defaults without doing anything.
 */
package com.lannera.data.database;

import android.content.Context;

import com.lannera.bluetooth.btscale;
import com.lannera.data.ExercisePiece;
import com.lannera.data.User;
import com.lannera.utility.iout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseInterface {
	
	public static final int DB_MODE_LOCAL = 1;
	public static final int DB_MODE_REMOTE = 2;
	public static final int AUTODEL_DAYS = 365;
	
	/**
	 * Shared by every method and written only by initDB.
	 */
	private static int db_mode;

	public static void initDB( Context pContext, int mode ) throws Exception
	{
		db_mode = mode;
		
		iout.println("initDB db_mode=" + db_mode );
		
		if( db_mode == DB_MODE_LOCAL )
		{
			DBManager manager = new DBManager( pContext );
			manager.init();
			
			// Local startup cleanup passes AUTODEL_DAYS (365) to piece_delete_expire, then removes
			// the pieces of the "guest" user, whose ID is read without a null check, so that row
			// must already exist.
			manager.piece_delete_expire( AUTODEL_DAYS );
			
			User user = manager.user_query("guest");
			
			manager.piece_delete( user.ID );
			
			manager.close_database();
		}		
	}

	// Returns 1 in local mode, 0 when the server time was copied into date, -1 if it could not be fetched.
	public static int getTime( Date date ) throws Exception
	{
		int ret = 1;
		
		if( db_mode == DB_MODE_LOCAL )
		{ 
			// In local mode the caller's date is left untouched.
			ret = 1;
		}
		else
		{
			Date dd = HttpRequest.getTime();
			if( dd != null )
			{
				// The server time is copied field by field into the caller's Date, since the
				// return value carries only the status.
				date.setYear( dd.getYear() );
				date.setMonth( dd.getMonth());
				date.setDate( dd.getDate());
				date.setHours( dd.getHours());
				date.setMinutes( dd.getMinutes());
				date.setSeconds( dd.getSeconds());
				ret = 0;
			}
			else
			{
				ret = -1;
			}
		}
		
		return ret;
	}
    
	public static int addUser( Context pContext, User user ) throws Exception
	{
		// Outside local mode nothing is sent and 0 is returned.
		int ret = 0;
		
		if( db_mode == DB_MODE_LOCAL )
		{
			DBManager manager = new DBManager( pContext );
						
			ret = manager.user_add( user );			
			
			manager.close_database();
		}
		
		return ret;
	}

	public static User getUser( Context pContext, String username ) throws Exception
	{
		User user = null;
		
		if( db_mode == DB_MODE_LOCAL )
		{
			DBManager manager = new DBManager( pContext );
						
			user = manager.user_query( username );
			
			manager.close_database();
		}
		else
		{
			user = HttpRequest.getUser( username );
		}
		
		return user;
	}
	
	public static ArrayList<String> getUserList( Context pContext )
	{
		ArrayList<String> list = null;
		
		if( db_mode == DB_MODE_LOCAL )
		{
			DBManager manager = new DBManager( pContext );
			
			list = manager.user_list();
			
			manager.close_database();
		}
		else
		{
			list = HttpRequest.user_list();
		}		
		
		return list;
	}
	
	
	
	public static boolean delUser( Context pContext, String username ) throws Exception
	{
		boolean bret = false;
		
		if( db_mode == DB_MODE_LOCAL )
		{
			DBManager manager = new DBManager( pContext );
			
			User user = manager.user_query( username );
			if( user != null )
			{
				// Pieces are deleted by the queried ID before the user row is deleted by name;
				// true is returned only when the user was found locally.
				manager.piece_delete( user.ID );
				manager.user_delete( user.Name );
				bret = true;
			}
			
			manager.close_database();
		}
		
		return bret;
	}
	
	public static boolean setUser( Context pContext, User user ) throws Exception
	{

		boolean bret = false;

		if( db_mode == DB_MODE_LOCAL )
		{
			DBManager manager = new DBManager( pContext );
			
			// Returns whatever the chosen backend reports for the update.
			bret = manager.user_update( user );
			
			manager.close_database();
		}
		else
		{
			bret = HttpRequest.setUser( user );
		}

		return bret;
	}
	
	public static void addUserPieceData( Context pContext, ExercisePiece exercisepiece ) throws Exception
	{
		if( db_mode == DB_MODE_LOCAL )
		{
			DBManager manager = new DBManager( pContext );

			manager.piece_add( exercisepiece );
			manager.close_database();
		}
		else
		{
			HttpRequest.addExercisePiece( exercisepiece );
		}		
	}
	
	public static List<ExercisePiece> getUserPieceData( Context pContext, int userid, int year, int month, int day ) throws Exception
	{
		List<ExercisePiece> list = null;
				
		if( db_mode == DB_MODE_LOCAL )
		{
			DBManager manager = new DBManager( pContext );
			list = manager.piece_query(userid, year, month, day);
			manager.close_database();
		}
		else
		{
			list = HttpRequest.getExercisePiece2( userid, year, month, day );
		}	
		
		return list;
	}
	
	public static dMachine getMachine( Context pContext ) throws Exception
	{
		// Machine data exists only locally, so other modes get null, and setMachine returns false.
		dMachine machine = null;
		
		if( db_mode == DB_MODE_LOCAL )
		{
			DBManager manager = new DBManager( pContext );
			machine = manager.machine_query();
			manager.close_database();
		}
		
		return machine;
	}
		
	public static boolean setMachine( Context pContext, dMachine machine ) throws Exception
	{
		boolean bret = false;

		if( db_mode == DB_MODE_LOCAL )
		{
			DBManager manager = new DBManager( pContext );
			bret = manager.machine_update( machine );
			manager.close_database();
		}
		
		return bret;
	}
	
	/**
	 * The size is forwarded unchanged to whichever backend is active.
	 */
	public static void btscale_add( Context pContext, String username, ArrayList<btscale> list, int size )
	{	
		if( db_mode == DB_MODE_LOCAL )
		{
			DBManager manager = new DBManager( pContext );
			manager.btscale_add( username, list, size );
			manager.close_database();
		}
		else
		{
			HttpRequest.btscale_add( username, list, size );
		}
		
	}
	
	public static ArrayList<btscale> btscale_list( Context pContext, String username )
	{
		// Stays null only if the chosen backend returns null.
		ArrayList<btscale> list = null;
		
		if( db_mode == DB_MODE_LOCAL )
		{
			DBManager manager = new DBManager( pContext );
			list = manager.btscale_list( username );
			manager.close_database();
		}
		else
		{
			list = HttpRequest.btscale_list( username );
		}
		
		return list;
	}
}

/*
 * Manual test routines for DBManager, each building its own manager on the given Context, running
 * one kind of operation, printing progress through iout and, in all but userDeleteTable, closing
 * the database afterwards. The user routines work on ten names made of one fixed prefix plus 0 to
 * 9, so userInsert has to run before userQuery, userUpdate or userDelete can find rows. The piece
 * routines write and read exercise pieces for user ID 1.
 */
package com.lannera.data.database;

import android.content.Context;
import android.text.format.Time;

import com.lannera.data.ExercisePiece;
import com.lannera.data.User;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.text.SimpleDateFormat;
import java.util.Random;

public class DBTest
{
	/**
	 * Does nothing but construct a manager and close it again.
	 */
	public void createTable( Context pContext ) throws Exception
	{
		DBManager manager = new DBManager( pContext );
		
		manager.close_database();
	}
	
	public void userInsert( Context pContext ) throws Exception
	{
		DBManager manager = new DBManager( pContext );
		
		iout.println("testInsert");
		
		// The pattern must match the string built below field for field, or parse throws.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strDate = new String();
		
		for( int i = 0; i <10; i++ )
		{
			User user = new User();
			
			user.Name ="基带"+i;
			// Each field draws from a fresh Random: year 2001 to 2013, month 1 to 12, day 1 to 31
			// padded to three digits, hour 1 to 8, e.g. "2005-07-009 03:41:12"; the default
			// lenient parser rolls an out-of-range day such as February 30 into the next month.
			strDate = String.format("%04d-%02d-%03d %02d:%02d:%02d",
					2001+new Random().nextInt(13),
					1+new Random().nextInt(12),
					1+new Random().nextInt(31),
					1+new Random().nextInt(8),
					new Random().nextInt(60),
					new Random().nextInt(60));
			user.Birthday = formatter.parse( strDate );
			
			manager.user_add( user );
		}
		
		manager.close_database();
	}
	
	public void userQuery( Context pContext ) throws Exception
	{
		DBManager manager = new DBManager( pContext );
		
		iout.println("testQuery");

		iout.println("--- user ----" );	
		for( int i = 0; i <10; i++ )
		{
			// The result is dereferenced without a check, so this relies on the rows written by
			// userInsert.
			User user = manager.user_query( "基带"+i );
			iout.println("i="+i
					+" name="+user.Name
					+" birthday="+utility.dateToStringL( user.Birthday )
					+" TotalDistance="+user.TotalDistance
					+" TotalCalorie="+user.TotalCalorie );			
		}		
		iout.println("------------");
		
		manager.close_database();
	}
	
	public void userUpdate( Context pContext ) throws Exception
	{
		DBManager manager = new DBManager( pContext );
		
		iout.println("testUpdate");
		for( int i = 0; i <10; i++ )
		{
			User user = manager.user_query( "基带"+i );
			// Adds random amounts (time 100 to 1099, calorie and distance 150 to 249) to the
			// stored totals before writing the row back.
			user.TotalTime+=100+new Random().nextInt(1000);
			user.TotalCalorie+=150+new Random().nextInt(100);
			user.TotalDistance+=150+new Random().nextInt(100);
			
			manager.user_update(user );
		}
		
		manager.close_database();
	}
	
	public void userDelete( Context pContext ) throws Exception
	{
		DBManager manager = new DBManager( pContext );
		
		iout.println("testDelete");
		
		for( int i = 0; i <10; i++ )
		{
			manager.user_delete( "基带"+i );
		}
		
		manager.close_database();	
	}	
	
	public void userDeleteTable( Context pContext ) throws Exception
	{
		DBManager manager = new DBManager( pContext );
		
		iout.println("testDeleteAll");
		
		manager.user_deletetable();
	}	
	
	public void userPritnTable(Context pContext) throws Exception
	{
		DBManager manager = new DBManager( pContext );
		
		iout.println("userPritnTable");
		
		manager.user_printtable();     

		iout.println("------------");
	
		manager.close_database();
	}
	
	public void pieceInsert( Context pContext ) throws Exception
	{
		DBManager manager = new DBManager( pContext );

		iout.println("pieceInsert");
		
		Time nowtime = new Time();
		nowtime.setToNow();
		
		for( int i = 0; i <60; i++ )
		{
			ExercisePiece epiece = new ExercisePiece();
			
			epiece.UserID = 1;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String strDate = new String();
			// Year and month are fixed to December 2015; the day is 1 plus a value 0 to 29 taken
			// modulo 10, so 1 to 10, e.g. a draw of 27 gives day 8.
			strDate = String.format("%04d-%02d-%03d %02d:%02d:%02d",
					2015,
					12,
					1+new Random().nextInt(30)%10,
					1+new Random().nextInt(8),
					new Random().nextInt(60),
					new Random().nextInt(60));
			epiece.Date = formatter.parse( strDate );
			
			iout.println("pieceInsert "+ formatter.format(epiece.Date));
			
			// Time falls in 0 to 9999, slope in 0 to 17 and heart rate in 0 to 179; each bound is
			// below its divisor, so the remainder leaves the draw unchanged.
			epiece.Time = new Random().nextInt(10000)%10001;
			epiece.Speed= 100.1f;
			epiece.Slope= new Random().nextInt(18)%19;
			epiece.HeartRate = new Random().nextInt(180)%181;
			epiece.Distance = 1234.2489340;
			epiece.Calorie = 329.9348294829;
			
			manager.piece_add( epiece );

		}
			
		manager.close_database();
	}
		
	public void pieceQuery( Context pContext ) throws Exception
	{
		DBManager manager = new DBManager( pContext );
		
		iout.println("pieceQuery");
		
		iout.println("--- exercisepiece --2013,11,16 --" );	
		// Queries user 1 for 2013, first with a full date, then with day 0, then with month and
		// day 0; the returned lists are not kept, so any output comes from piece_query itself.
		manager.piece_query( 1, 2013,11,16 );
		
		iout.println("--- exercisepiece --2013,11,0 --" );	
		manager.piece_query( 1, 2013,11,0 );
		
		iout.println("--- exercisepiece --2013,0,0 --" );	
		manager.piece_query( 1, 2013,0,0 );
		
		iout.println("------------" );	
		
		manager.close_database();
	}
	
	
	public void piecePritnTable(Context pContext) throws Exception
	{
		DBManager manager = new DBManager( pContext );
		
		iout.println("piecePritnTable");
		
		manager.piece_printtable();     

		iout.println("------------");
	
		manager.close_database();
	}
	
	public void pieceDeleteExpire( Context pContext, int days ) throws Exception
	{
		DBManager manager = new DBManager( pContext );

		iout.println("pieceDeleteExpire");
		
		iout.println("--- exercisepiece ----" );	
		
		// The day count is passed through unchanged.
		manager.piece_delete_expire( days );

		iout.println("------------" );	
		
		manager.close_database();
	}
	
	public void pieceClearExpire( Context pContext ) throws Exception
	{
		DBManager manager = new DBManager( pContext );

		iout.println("pieceDeleteExpire");
		
		iout.println("--- exercisepiece ----" );	
		
		manager.piece_clear();

		iout.println("------------" );	
		
		manager.close_database();
	}
	
	/**
	 * Unlike the other routines this declares no checked exception.
	 */
	public void testsql(Context pContext)
	{
		DBManager manager = new DBManager( pContext );

		iout.println("testsql");
		
		manager.testsql();
		
		manager.close_database();
	}

}

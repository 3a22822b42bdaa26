/*
 * Lazily created singleton that keeps an in-memory User, a cursor over a list of coach programs,
 * and a generator of random exercise records.
 */
package com.lannera.data.database;

import com.lannera.data.CoachData;
import com.lannera.data.ExercisePiece;
import com.lannera.data.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TestData {
	static private TestData gtestdata = null;
	private List<CoachData> programlist = null;
    private int indexofprogram = -1;

    private User user = null;

    /**
     * Builds the instance on the first call and runs initUser and then initProgram; later calls
     * return the same object.
     */
    static public TestData getInstance()
    {
    	if (gtestdata==null){
    		gtestdata  =new TestData();
    		gtestdata.initUser();
    		gtestdata.initProgram();
    	}
    	return gtestdata;
    }

	public void initUser()
    {
    	user = new User();
    }

    public User getUser()
    {
    	return user;

    }

    public void setUser(User user)
    {
    	this.user = user;

    }

	public void initProgram()
	{


	}
    public CoachData getFitnessProgram(int fid)
    {


       return null;
    }
    public void moveToFisrtFitnessProgram()
    {
    	// An index of -1 means before the first program; getNextFitnessProgram increments before
    	// reading, so its next call returns index 0.
    	if (programlist.size()>0)
    		indexofprogram = -1;
    }
    public CoachData getNextFitnessProgram()
    {
    	CoachData fp = null;
    	if (indexofprogram+1<programlist.size()){
    		indexofprogram++;
    		fp = programlist.get(indexofprogram);
    	}

    	return fp;

    }

    public void setFitnessProgram(CoachData fp)
    {


    }

    /**
     * Builds 500 random records for userid; year, month and day are not read. Each nextInt(max)
     * already lies between 0 and max - 1, so the following % (max + 1) leaves it unchanged;
     * nextInt(3), for example, gives 0 to 2.
     */
    public List<ExercisePiece> UserPieceData(int userid, int year,  int month, int day)
    {
    	List<ExercisePiece>  list = new ArrayList<ExercisePiece>();
    	for (int i=0; i< 500; i++){
    		ExercisePiece piece = new ExercisePiece();
    		piece.UserID = userid;

    		piece.Speed =  new Random().nextInt(ExercisePiece.SPEED_MAX) %(ExercisePiece.SPEED_MAX+1) ;
    		piece.Slope =  new Random().nextInt(ExercisePiece.SLOPE_MAX) %(ExercisePiece.SLOPE_MAX+1) ;

    		piece.HeartRate =  new Random().nextInt(ExercisePiece.HEARRATE_MAX) %(ExercisePiece.HEARRATE_MAX+1) ;
    		piece.Time =  180;
    		piece.Distance =  new Random().nextInt(3) %(3+1) ;
    		piece.Calorie =  new Random().nextInt(10) %(10+1) ;

    		list.add(piece);
    	}


    	return list;
    }

}

package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrewTest {

    /** A player whose organisation has hired its first recruit, in the members panel. */
    static Device withMember() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        device.tap("LLCrew");
        device.waitMs(500);
        device.tap("linLayRecruit");
        device.waitMs(1000);
        device.pick("ListVRecruits", 0);
        device.tap("LinLayBuyButton");
        device.press("OK");
        device.tap("iVMyCrewHead");
        device.waitMs(1000);
        device.tap("linLayMyOrganisation");
        device.waitMs(1000);
        return device;
    }

    @Test
    public void hiresARecruit() throws Exception {
        Device device = withMember();
        assertTrue(RegisterTest.sent(device, "ORGHIREMEMBER") != null);
        assertEquals(1, ((android.widget.ListView) device.view("ListVMembers")).getAdapter().getCount());
        device.tap("iVMyCrewHead");
        device.waitMs(1000);
        assertTrue(device.screen().contains("tVFeeMembers: 1"));
        device.back();
        device.tap("LLCrew");
        device.waitMs(1000);
        device.tap("linLayMyOrganisation");
        assertEquals(1, ((android.widget.ListView) device.view("ListVMembers")).getAdapter().getCount());
    }

    static void startMission(Device device, int row) {
        device.pick("ListVMembers", 0);
        device.tap("LinLayMissions");
        device.pick("lVMissions", row);
    }

    @Test
    public void startsAMissionAgainstAnotherPlayerAndWatchesTheFight() throws Exception {
        Device device = withMember();
        String bob = device.server.addPlayer("Bob", "secret");
        device.server.give(bob, 1, 0, 0);
        // defending at the top, the member never hits: each of the guard's hits ends a short phase
        AuctionTest.sendAs(device, StartTest.global(device).getString("AppPrefsWorldUserId", ""), "ORGMEMBERSETFIGHTDATA",
                String.valueOf(ActivityCrew.AllContMemIds.get(0)), "dt#dt#dt#dt#dt#dt");
        startMission(device, 4);
        assertEquals("sabotageField", RegisterTest.sent(device, "ORGGETPLANTTARGETS").getString("mode"));
        device.pick("lVAttTargets", 0);
        device.tap("LinLayBuyButton");
        assertEquals(bob, RegisterTest.sent(device, "ORGMEMBERSTARTSABOTAGE").getString("targetId"));
        assertTrue(device.screen().contains("Your member sets off to sabotage the plantation."));
        device.press("OK");
        device.tap("iVMyCrewHead");
        device.waitMs(1000);
        device.tap("linLayFightSub");
        device.waitMs(1000);
        assertTrue(RegisterTest.sent(device, "SETORGCONFNEWFIGHTS") != null);
        device.pick("ListVFights", 0);
        assertEquals(ActivityCrewFight.class, device.top().getClass());
        assertEquals("Alice", device.text("tVUserNameAtt"));
        assertEquals("Bob", device.text("tVUserNameDef"));
        assertEquals("Sabotage", device.text("tVHead"));
        String[] fight = device.top().getIntent().getStringExtra("FightData").split("%%");
        device.tap("linLayButtonStart");
        device.waitMs(40000);
        assertEquals(fight[6] + "%", device.text("tVAttHealth"));
        device.press("Yes");
        assertEquals("--adopt---", RegisterTest.sent(device, "ORGMEMBERSETFIGHTDATA").getString("fightData"));
    }

    @Test
    public void sendsAMemberToTrainAndToTravel() throws Exception {
        Device device = withMember();
        startMission(device, 0);
        assertTrue(RegisterTest.sent(device, "ORGTRAINMEMBER") != null);
        device.press("OK");
        device.pick("ListVMembers", 0);
        device.tap("LinLayAbortMission");
        assertTrue(RegisterTest.sent(device, "ORGMEMBERABORTMISSION") != null);
        device.press("OK");
        startMission(device, 11);
        device.pick("lVMissions", 1);
        assertEquals("1", RegisterTest.sent(device, "SENDORGMEMBERTOCITY").getString("cityId"));
    }

    @Test
    public void caresForAMemberAndKeepsTheNameRules() throws Exception {
        Device device = withMember();
        device.pick("ListVMembers", 0);
        device.tap("LinLayXP2Health");
        device.tap("LinLayXP2Power");
        assertTrue(RegisterTest.sent(device, "ORGMEMBERXP2HEALTH") != null && RegisterTest.sent(device, "ORGMEMBERXP2POWER") != null);
        device.type("eTNewName", "Al");
        device.tap("LinLayRename");
        assertTrue(device.screen().contains("The name is too short."));
        device.press("OK");
        device.pick("ListVMembers", 0);
        device.type("eTNewName", "Albert");
        device.tap("LinLayRename");
        device.press("OK");
        device.waitMs(1000);
        assertEquals("Albert", device.text("tVName"));
    }

    @Test
    public void sellsAMemberAndTakesTheSaleBack() throws Exception {
        Device device = withMember();
        startMission(device, 12);
        assertTrue(RegisterTest.sent(device, "ORGSELLMEMBER") != null);
        device.press("OK");
        device.pick("ListVMembers", 0);
        device.tap("LinLaySellAbort");
        assertTrue(RegisterTest.sent(device, "ORGSELLMEMBERABORT") != null);
    }

    @Test
    public void takesBackASaleFromTheRecruitsList() throws Exception {
        Device device = withMember();
        startMission(device, 12);
        device.press("OK");
        device.tap("iVMyCrewHead");
        device.waitMs(1000);
        device.tap("linLayRecruit");
        device.waitMs(1000);
        device.pick("ListVRecruits", 3);
        device.tap("LinLayAbortSale");
        assertTrue(RegisterTest.sent(device, "ORGSELLMEMBERABORT") != null);
        assertTrue(device.screen().contains("OK"));
    }

    @Test
    public void setsAFightStrategy() throws Exception {
        Device device = withMember();
        device.pick("ListVMembers", 0);
        device.tap("LinLayStrategy");
        device.tap("LinLayBuyButton");
        device.tap("LinLayBuyButton");
        assertEquals("--random---", RegisterTest.sent(device, "ORGMEMBERSETFIGHTDATA").getString("fightData"));
    }
}
